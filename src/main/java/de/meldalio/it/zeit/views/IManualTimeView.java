package de.meldalio.it.zeit.views;

/**
 * Defines UI behaviour of the Manual Time page
 */
public interface IManualTimeView extends ITimeInputView {

    /**
     * Receive ready-formatted text; the view only displays it.
     */
    void setDateButtonText(String date);

    void setTimeButtonText(String time);

}
