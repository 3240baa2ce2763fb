/*
 * Shared base for the time tests. It starts MainActivity with a chosen accessibility state, finds
 * the pager pages and their views, and simulates clicks and timed holds. It also writes and reads
 * clocked times directly in the local repository. After each action idle() advances the paused
 * main looper by 100 ms, so posted UI work has run before the asserts. Tests call store() before
 * start() when the screen should open with existing entries.
 */
package de.meldalio.it.zeit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import de.meldalio.it.AppTestSupport;
import de.meldalio.it.MainActivity;
import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;

/** Starts the app on the clock-in screen and drives its pages, buttons and list. */
abstract class TimeTestSupport extends AppTestSupport {
    /**
     * Set by start(); every helper that reads it needs start() to have run first.
     */
    protected MainActivity activity;

    protected void start(boolean accessibility) {
        // Set before the activity is built, so the screen is created with this accessibility
        // state.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(accessibility);
        TimePreferencesRepository.getInstance(app).setWaitSixtySecs(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    protected static void idle() {
        // Moves the looper clock 100 ms and runs what falls due; work posted with a longer delay
        // stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** The page of the clock-in pager, or the clock-in screen itself. */
    protected <T extends Fragment> T page(Class<T> type) {
        // Searches two levels: the children of the main container's fragment, then each child's
        // own children, where the pager pages sit.
        Fragment root = activity.getSupportFragmentManager().findFragmentById(de.meldalio.it.R.id.main_container);
        for (Fragment scene : root.getChildFragmentManager().getFragments()) {
            if (type.isInstance(scene)) {
                return type.cast(scene);
            }
            for (Fragment page : scene.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    return type.cast(page);
                }
            }
        }
        // Fails with the requested type when neither level holds it.
        throw new AssertionError(type);
    }

    protected static <T extends View> T view(Fragment fragment, int id) {
        // Requires the fragment's view to exist; findViewById returns null for an id that is not
        // in it.
        return fragment.getView().findViewById(id);
    }

    /** Touches the button for the given time; the app measures the hold by the wall clock. */
    protected static void hold(View button, long millis) throws InterruptedException {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A real sleep, because moving the looper alone would not move the wall clock that
        // measures the hold; 0 ms releases at once.
        Thread.sleep(millis);
        // The up event carries the hold length as its event time, after a down event at time 0.
        button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    protected View row(int position) {
        RecyclerView list = activity.findViewById(R.id.rv_clocked_times);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.tv_clockedtime_date)).getText().toString();
    }

    protected List<ClockedTime> stored() {
        return ClockedTimeLocalRepository.getInstance(app).getAllClockedTimes();
    }

    protected ClockedTime store(Calendar time, ClockedTime.SyncState state, ClockedTime.ClockingType type) {
        // Written straight to the repository, with no sync or UI involved.
        ClockedTime entry = new ClockedTime(time.getTime(), state, type);
        ClockedTimeLocalRepository.getInstance(app).createClockedTime(entry);
        return entry;
    }

    /** Today at the given time, moved by the given days. */
    protected static Calendar day(int days, int hour, int minute) {
        // Adds the days first, rolling over month and year ends, then sets the time; day(-1, 9,
        // 30) is yesterday at 09:30:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    protected static String format(String pattern, Date date) {
        // Uses the default locale and time zone, as day() does, so formatted times line up with
        // its calendars.
        return new SimpleDateFormat(pattern).format(date);
    }

    protected static TextView withText(View view, String text) {
        // Depth-first search: it returns the first TextView whose whole text equals the given
        // text, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The ViewGroup check in the condition lets leaf views skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
