/*
 * Contract for deleting a clocked time and for ending observation of the store.
 */
package de.meldalio.it.zeit.presenter;

import de.meldalio.it.zeit.models.ClockedTime;

public interface ITimePresenter {

    void removeItem(ClockedTime clockedTime);

    void stopObservingStore();
}
