/*
 * Holds the logic shared by presenters that record a clock-in or clock-out at the minute held in
 * calendar, which subclasses set or refresh. Before a time is added to the TimeStore,
 * checkIfTimesAreInSameMinute looks for a stored time in the same minute and then rejects times in
 * the future or more than thirty days old. clockIn and clockOut turn its three possible results
 * into an add, a future-time error, or a same-minute error that names the clashing time.
 */
package de.meldalio.it.zeit.presenter;

import android.text.format.DateUtils;

import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.store.TimeStore;
import de.meldalio.it.zeit.views.ITimeInputView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public abstract class TimeInputPresenter implements ITimeInputPresenter {
    /**
     * The instant the next clockIn or clockOut records; it starts at construction time and is then
     * changed by subclasses and by updateTime.
     */
    protected final Calendar calendar;
    private TimeStore timeStore;
    protected ITimeInputView view;
    /**
     * Pattern with one space between the date and a minute-precision time; subclasses split
     * formatted strings at that space.
     */
    protected SimpleDateFormat simpleDateFormat;
    /**
     * 30 × 86,400,000 = 2,592,000,000 ms; DAY_IN_MILLIS is a long, so the product does not
     * overflow int.
     */
    private static final long THIRTY_DAYS_IN_MILLIS = 30 * DateUtils.DAY_IN_MILLIS;

    public TimeInputPresenter(ITimeInputView view, TimeStore timeStore) {
        this.timeStore = timeStore;
        this.view = view;
        this.simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        calendar = Calendar.getInstance();
    }

    @Override
    public void clockIn() {
        // New times start in the SYNCING state, with type COMING here and GOING in clockOut.
        ClockedTime clockedTime = new ClockedTime(calendar.getTime(), ClockedTime.SyncState.SYNCING, ClockedTime.ClockingType.COMING);
        ClockedTime current = checkIfTimesAreInSameMinute(clockedTime);
        if ( current == null) {
            timeStore.addClockedTime(clockedTime);
        } else if ( clockedTime == current) {
            view.showTimeInFutureError();
        } else { // current exists but is not the same instance as clockedTime
            String time = simpleDateFormat.format(current.getDate());
            view.showSameMinuteError(time);
        }
    }

    @Override
    public void clockOut() {
        ClockedTime clockedTime = new ClockedTime(calendar.getTime(), ClockedTime.SyncState.SYNCING, ClockedTime.ClockingType.GOING);
        ClockedTime current = checkIfTimesAreInSameMinute(clockedTime);
        if ( current == null) {
            timeStore.addClockedTime(clockedTime);
        } else if ( clockedTime == current ) {
            view.showTimeInFutureError();
        } else { // current exists but is not the same instance as clockedTime
            String time = simpleDateFormat.format(current.getDate());
            view.showSameMinuteError(time);
        }
    }

    /**
     * Returns a stored time in the same minute, else the given instance when calendar is after now
     * or more than thirty days before it, else null. The clash test runs before the range test and
     * wins: with a stored 10:16 and calendar at 10:16 while it is 10:15, the stored time is
     * returned and the same-minute error is shown.
     */
    private ClockedTime checkIfTimesAreInSameMinute(ClockedTime clockedTime) {
        List<ClockedTime> clockedTimes = timeStore.getAllTimes();

        Calendar calendarOfExistentTime = Calendar.getInstance();

        for (ClockedTime currentClockedTime : clockedTimes) {
            calendarOfExistentTime.setTime(currentClockedTime.getDate());

            // Compares against calendar, not the new ClockedTime; here both hold the same instant.
            if (calendarsAreSameToMinute(calendarOfExistentTime, calendar)) {
                return currentClockedTime;
            }
        }

        // no collision but time in the future or older than thirty days
        if (calendar.getTimeInMillis() > System.currentTimeMillis() ||
            System.currentTimeMillis() - calendar.getTimeInMillis() > THIRTY_DAYS_IN_MILLIS) {
            return clockedTime;
        }

        return null;
    }

    @Override
    public void updateTime() {
        // Moves calendar to the current minute with seconds and milliseconds cleared, so a call at
        // 10:15:42 records 10:15:00.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
    }

    /**
     * Compares fields in each calendar's time zone and ignores seconds and milliseconds, so
     * 10:15:05 and 10:15:59 on the same day match.
     */
    private boolean calendarsAreSameToMinute(Calendar c1, Calendar c2) {
        boolean sameYear = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
        boolean sameMonth = c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
        boolean sameDay = c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
        boolean sameHour = c1.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY);
        boolean sameMinute = c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE);

        return sameYear && sameMonth && sameDay && sameHour && sameMinute;
    }
}
