/*
 * Adds choosing a date and time and refreshing button labels to time input.
 */
package de.meldalio.it.zeit.presenter;

public interface IManualTimePresenter extends ITimeInputPresenter  {

    void setDate(int year, int month, int dayOfMonth);

    void updateButtonLabels();

    void setTime(int hour, int minute);
}
