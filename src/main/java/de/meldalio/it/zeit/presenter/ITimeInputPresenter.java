/*
 * Contract for recording a clock-in or clock-out and refreshing the time to record.
 */
package de.meldalio.it.zeit.presenter;

public interface ITimeInputPresenter {

    void clockIn();

    void clockOut();

    void updateTime();
}
