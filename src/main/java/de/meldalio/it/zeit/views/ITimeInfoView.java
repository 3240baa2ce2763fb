package de.meldalio.it.zeit.views;

/**
 * Info UI method declarations
 */
public interface ITimeInfoView {

    /**
     * Receive ready-made texts for the info section.
     */
    void setWorkingTimeText(String text);

    void setDataprivacyText(String text);

}
