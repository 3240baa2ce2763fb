package de.meldalio.it.zeit.views;

/**
 * Views of the live clock page; receive a seconds value to display.
 */
public interface ICurrentTimeView extends ITimeInputView {

    void showSecondTick(int second);

}
