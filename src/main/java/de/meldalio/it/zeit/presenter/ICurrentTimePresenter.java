/*
 * Adds starting and stopping a live ticker to time input presenters.
 */
package de.meldalio.it.zeit.presenter;

public interface ICurrentTimePresenter extends ITimeInputPresenter {

    void startTimer();

    void stopTimer();
}
