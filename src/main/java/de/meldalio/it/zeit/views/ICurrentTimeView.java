package de.meldalio.it.zeit.views;

/**
 * Views of the live clock page; receive a progress value (twice the second) to display.
 */
public interface ICurrentTimeView extends ITimeInputView {

    void showSecondTick(int progress);

}
