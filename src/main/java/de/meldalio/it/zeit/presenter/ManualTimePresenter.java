/*
 * Lets the user clock a chosen date and time instead of the current one. setDate and setTime write
 * into the inherited calendar and refresh only the matching button, while updateButtonLabels
 * refreshes both. clockIn and clockOut from the base class then record whatever the calendar
 * holds.
 */
package de.meldalio.it.zeit.presenter;

import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.store.TimeStore;
import de.meldalio.it.zeit.views.IManualTimeView;

import java.util.Calendar;

public class ManualTimePresenter extends TimeInputPresenter implements IManualTimePresenter {

    private IManualTimeView view;

    public ManualTimePresenter(IManualTimeView view,
                               ClockedTimeLocalRepository clockedTimeRepository,
                               TimePreferencesRepository timePreferencesRepository,
                               PreferencesRepository preferencesRepository) {
        super(view, TimeStore.getInstance(clockedTimeRepository, timePreferencesRepository, preferencesRepository));

        this.view = view;
        // Seconds and milliseconds are cleared once here, and setDate and setTime never change
        // them, so every recorded time is a whole minute.
        this.calendar.set(Calendar.SECOND, 0);
        this.calendar.set(Calendar.MILLISECOND, 0);
    }

    @Override
    public void setDate(int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        // month is taken as Calendar's zero-based value, with January as 0.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        String time = simpleDateFormat.format(calendar.getTime());
        // The base pattern has a single space between date and time, so part 0 is dd.MM.yyyy and
        // part 1 is HH:mm.
        String date = time.split(" ") [0];

        view.setDateButtonText(date);
    }

    @Override
    public void updateButtonLabels() {
        String time = simpleDateFormat.format(calendar.getTime());

        String date = time.split(" ") [0];
        String hours = time.split(" ") [1];

        view.setDateButtonText(date);
        view.setTimeButtonText(hours);
    }

    @Override
    public void setTime(int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        String time = simpleDateFormat.format(calendar.getTime());
        time = time.split(" ") [1];

        view.setTimeButtonText(time);
    }
}
