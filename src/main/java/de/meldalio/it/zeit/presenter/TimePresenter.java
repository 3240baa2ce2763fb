/*
 * Connects the list of clocked times to the shared TimeStore. The constructor subscribes to the
 * store's subject and pushes every emitted list to the view on the main thread, until
 * stopObservingStore disposes that subscription. removeItem deletes a time through the store and
 * offers an undo that adds the same object back.
 */
package de.meldalio.it.zeit.presenter;

import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.store.TimeStore;
import de.meldalio.it.zeit.views.ITimeView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

import timber.log.Timber;

public class TimePresenter implements ITimePresenter {

    private final ITimeView view;
    private TimeStore timeStore;
    private PreferencesRepository preferencesRepository;
    private TimePreferencesRepository timePreferencesRepository;
    private final DisposableObserver<List<ClockedTime>> storeObserver;

    public TimePresenter(ITimeView view,
                         ClockedTimeLocalRepository clockedTimeRepository,
                         TimePreferencesRepository timePreferencesRepository,
                         PreferencesRepository preferencesRepository) {
        this.view = view;
        this.timeStore = TimeStore.getInstance(clockedTimeRepository, timePreferencesRepository, preferencesRepository);
        // Because the subscription starts in the constructor, the view must be ready for setData
        // as soon as the presenter exists; stream errors are only logged.
        this.storeObserver = this.timeStore.getStoreSubject().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<List<ClockedTime>>() {
            @Override
            public void onNext(List<ClockedTime> clockedTimes) {
                view.setData(clockedTimes);
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e, "Error while trying to set times in list.");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void stopObservingStore() {
        // After disposal no further lists reach the view, and the final observer field means this
        // presenter cannot subscribe again.
        storeObserver.dispose();
    }

    @Override
    public void removeItem(ClockedTime clockedTime) {
        timeStore.removeClockedTime(clockedTime);

        // Undo re-adds the very object that was removed, through the same store path used for new
        // times.
        view.showSnackbar(R.string.time_deleted, R.string.time_undo, new Runnable() {
            @Override
            public void run() {
                timeStore.addClockedTime(clockedTime);
            }
        });
    }
}
