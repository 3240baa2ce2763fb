/*
 * Drives the live clock screen with a seconds ticker for the current minute, while clocking in and
 * out uses the inherited calendar. startTimer emits one value per second from the current second
 * up to 60, and the view receives twice each value. When the minute ends, the shared calendar
 * moves to the new minute and the ticker starts again. stopTimer disposes whichever ticker is
 * current.
 */
package de.meldalio.it.zeit.presenter;

import android.annotation.SuppressLint;

import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.store.TimeStore;
import de.meldalio.it.zeit.views.ICurrentTimeView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class CurrentTimePresenter extends TimeInputPresenter implements ICurrentTimePresenter {

    private final ICurrentTimeView view;
    private Disposable timer;

    public CurrentTimePresenter(ICurrentTimeView view,
                                   ClockedTimeLocalRepository clockedTimeRepository,
                                   TimePreferencesRepository timePreferencesRepository,
                                   PreferencesRepository preferencesRepository) {
        super(view, TimeStore.getInstance(clockedTimeRepository, timePreferencesRepository, preferencesRepository));

        this.view = view;
    }

    @SuppressLint("CheckResult")
    @Override
    public void startTimer() {
        // At 10:15:42.300, "now" becomes 10:16:00.000, so difference is 17 s. Then start = 44 and
        // count = 17, which emits 44 through 60 (ticks 88 to 120) until the minute is over.
        // Calendar is lenient, so minute 60 rolls over to the next hour.
        Calendar now = Calendar.getInstance();
        long millis = now.getTimeInMillis();
        now.set(Calendar.MILLISECOND, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) + 1);
        // Seconds left until the next full minute, truncated, so the value ranges from 1 to 60; at
        // exactly 10:15:00.000 it is 60, which gives start 1 and count 60.
        long difference = (now.getTimeInMillis() - millis) / 1000;

        // count always equals difference, so the last emitted value is start + count - 1 = 60 in
        // every case.
        long start = 61 - difference;
        long count = 61 - start;

        // The initial delay of 0 shows the first tick at once; values are produced on a new thread
        // and delivered on the main thread, where the view can be updated. The field is reassigned
        // on each restart, so stopTimer reaches the latest subscription.
        timer = Observable.intervalRange(start, count, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long second) throws Exception {
                        // Doubling maps second values 1 to 60 onto 2 to 120.
                        view.showSecondTick((int)(second * 2));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Timber.e(throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // The calendar is reset before the restart so that clockIn and clockOut
                        // use the minute that just began; startTimer then covers that whole
                        // minute.
                        renewCalendarTime();
                        startTimer();
                    }
                });
    }

    @Override
    public void stopTimer() {
        timer.dispose();
    }

    /**
     * Gives the same result as updateTime: the current time with seconds and milliseconds cleared.
     */
    private void renewCalendarTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
    }
}
