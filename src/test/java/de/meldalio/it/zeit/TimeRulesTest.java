/*
 * Checks the app's clocking rules through its screens under Robolectric. A manual time in the
 * future or more than 30 days back is refused, typed date and time input is checked, and only
 * entries still syncing may be removed. It also checks that the removal dialog sets and lifts an
 * upload block, and that a hold clocks in once the bar is full. Each test first writes entries
 * with store(), then calls start(), drives views, and reads the local repository back with
 * stored(). type() and clockInAt() build on the shared helpers of TimeTestSupport.
 */
package de.meldalio.it.zeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.TextView;

import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.models.ClockedTime.ClockingType;
import de.meldalio.it.zeit.models.ClockedTime.SyncState;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.utils.ItemSwipeCallback;
import de.meldalio.it.zeit.views.CurrentTimeFragment;
import de.meldalio.it.zeit.views.ManualTimeFragment;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

public class TimeRulesTest extends TimeTestSupport {
    /**
     * The alert text both refusal tests compare against the message of the latest alert dialog.
     */
    private static final String REFUSED = "Die Zeit darf nicht in der Zukunft und nicht mehr als 30 Tage zurück liegen.";

    /** Types date and time on the manual page (accessibility on) and presses the set button. */
    private ManualTimeFragment type(String date, String time) {
        // Needs start(true) first: with accessibility off these fields are not the visible input
        // path, as typedDateAndTimeGoThroughTheSetButton checks.
        ManualTimeFragment page = page(ManualTimeFragment.class);
        ((EditText) view(page, R.id.time_accessibility_datepicker)).setText(date);
        ((EditText) view(page, R.id.time_accessibility_timepicker)).setText(time);
        // Only the set button applies the typed text; any field error stays on its EditText for
        // the caller to check.
        click(view(page, R.id.time_accessibility_set_button));
        return page;
    }

    /**
     * Formats the time as dd.MM.yyyy and HH:mm, types it, then holds clock-in for 900 ms, which
     * clockNow shows is long enough to store an entry while 0 ms brings up the hold-longer alert.
     */
    private void clockInAt(Calendar time) throws InterruptedException {
        hold(view(type(format("dd.MM.yyyy", time.getTime()), format("HH:mm", time.getTime())), R.id.btn_clock_in), 900);
    }

    @Test
    public void futureTimeIsRefused() throws Exception {
        // Accessibility on, so the manual page offers typed fields instead of pickers.
        start(true);
        // Tomorrow at 10:00 lies in the future whatever the current time is.
        clockInAt(day(1, 10, 0));
        assertEquals(REFUSED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void timeMoreThanThirtyDaysBackIsRefused() throws Exception {
        start(true);
        // 31 days back, one day outside the window named in the message.
        clockInAt(day(-31, 10, 0));
        assertEquals(REFUSED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void sameTimeOnAnotherDayIsNoClash() throws Exception {
        // Same clock time two days back; the new entry one day back must not count as a clash, so
        // the minute check compares the date as well.
        store(day(-2, 10, 30), SyncState.SUCCESS, ClockingType.COMING);
        start(true);
        clockInAt(day(-1, 10, 30));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, stored().size());
    }

    @Test
    public void typedDateAndTimeGoThroughTheSetButton() throws Exception {
        start(true);
        ManualTimeFragment page = page(ManualTimeFragment.class);
        assertEquals(View.GONE, view(page, R.id.btn_date_picker).getVisibility());
        assertEquals(View.VISIBLE, view(page, R.id.time_accessibility_set_button).getVisibility());
        Calendar time = day(-1, 9, 30);
        // Hyphens instead of dots, and "930" without a colon, check that these forms are accepted
        // too.
        String date = format("dd-MM-yyyy", time.getTime());

        type(date, "930");
        // The confirmation echoes the input exactly as typed, not the normalised form.
        assertNotNull(withText(activity.getWindow().getDecorView(), "Datum " + date + " und Uhrzeit 930 übernommen."));
        // The time field is rewritten to HH:mm after it is accepted, so "930" becomes "09:30".
        assertEquals("09:30", ((TextView) view(page, R.id.time_accessibility_timepicker)).getText().toString());
        hold(view(page, R.id.btn_clock_in), 900);
        // Exact equality holds because day() zeroes seconds and milliseconds.
        assertEquals(time.getTime(), stored().get(0).getDate());
    }

    @Test
    public void badTypedInputShowsItsFieldError() throws Exception {
        start(true);
        // "1.1.2026" has single-digit day and month, and "24:00" is out of range, so each field
        // gets its own error.
        ManualTimeFragment page = type("1.1.2026", "24:00");
        assertEquals("Datum ist nicht valide.", ((EditText) view(page, R.id.time_accessibility_datepicker)).getError().toString());
        assertEquals("Zeit ist nicht valide.", ((EditText) view(page, R.id.time_accessibility_timepicker)).getError().toString());
        // No confirmation text may appear anywhere in the window when both fields are rejected.
        assertNull(withText(activity.getWindow().getDecorView(), "Datum 1.1.2026 und Uhrzeit 24:00 übernommen."));
    }

    @Test
    public void onlySyncingEntriesCanBeRemoved() throws Exception {
        // The older, synced entry ends up at position 1, because the list shows the newest entry
        // first.
        store(day(-2, 8, 0), SyncState.SUCCESS, ClockingType.COMING);
        store(day(-1, 8, 0), SyncState.SYNCING, ClockingType.COMING);
        start(false);
        RecyclerView list = activity.findViewById(R.id.rv_clocked_times);
        ItemSwipeCallback swipe = new ItemSwipeCallback(list.getAdapter());
        RecyclerView.ViewHolder syncing = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder synced = list.findViewHolderForAdapterPosition(1);
        // Swipe in both horizontal directions and no drag directions.
        int sideways = ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
        // Only the syncing row may be swiped; the synced row gets no movement flags at all.
        assertEquals(sideways, swipe.getMovementFlags(list, syncing));
        assertEquals(0, swipe.getMovementFlags(list, synced));
        // The same callback instance now returns 0 for the syncing row, so it reads the
        // accessibility state on each call and disables swiping while accessibility is on.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        assertEquals(0, swipe.getMovementFlags(list, syncing));

        // A long press on a synced row shows only an information dialog: it has no negative button
        // and removes nothing.
        synced.itemView.findViewById(R.id.ll_removable).performLongClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Dieser Zeiteintrag wurde schon übertragen und kann hier nicht mehr entfernt werden.",
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, info.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(2, stored().size());
    }

    @Test
    public void swipedEntryCanBeKept() throws Exception {
        store(day(-1, 8, 0), SyncState.SYNCING, ClockingType.COMING);
        start(false);
        RecyclerView list = activity.findViewById(R.id.rv_clocked_times);
        // Calls onSwiped directly instead of simulating a touch; while the question is open the
        // entry's upload stays blocked.
        new ItemSwipeCallback(list.getAdapter()).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        ClockedTime entry = stored().get(0);
        assertTrue(TimePreferencesRepository.getInstance(app).isUploadBlocked(entry));

        // The negative button keeps the entry, lifts the block and leaves the adapter with its one
        // item.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, stored().size());
        assertFalse(TimePreferencesRepository.getInstance(app).isUploadBlocked(entry));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void cancelledRemovalQuestionLiftsTheUploadBlock() throws Exception {
        store(day(-1, 8, 0), SyncState.SYNCING, ClockingType.COMING);
        start(false);
        RecyclerView list = activity.findViewById(R.id.rv_clocked_times);
        // The entry is read before the swipe so both block checks refer to the same object.
        ClockedTime entry = stored().get(0);
        new ItemSwipeCallback(list.getAdapter()).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        // Cancelling without pressing a button must also lift the block; idle() runs the queued
        // dismissal work before the check.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(TimePreferencesRepository.getInstance(app).isUploadBlocked(entry));

        // The long-press path sets the same block, and the back press below must lift it again.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_removable).performLongClick();
        assertTrue(TimePreferencesRepository.getInstance(app).isUploadBlocked(entry));
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertFalse(TimePreferencesRepository.getInstance(app).isUploadBlocked(entry));
        assertEquals(1, stored().size());
    }

    /** Holds the button until the bar is full and the phone vibrates; the wall clock keeps up with the looper's. */
    @Test
    public void releaseWhenTheBarIsFullClocksIn() throws Exception {
        start(false);
        View button = view(page(CurrentTimeFragment.class), R.id.btn_clock_in);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // The offset between wall time and the looper's uptime; with a paused looper, uptime only
        // moves when the test advances it.
        long wall = System.currentTimeMillis() - SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the looper 1 ms at a time, for at most 2000 steps, until the vibrator reports a
        // 200 ms vibration, which marks the full bar.
        for (int i = 0; i < 2000 && vibrator.getMilliseconds() != 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            // Sleeps until real time has caught up with the advanced uptime, so a hold measured by
            // the wall clock sees the same length; if wall time is already ahead, max(0, …) skips
            // the sleep.
            Thread.sleep(Math.max(0, wall + SystemClock.uptimeMillis() - System.currentTimeMillis()));
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // Releasing after the vibration gives no hold-longer alert and stores exactly one entry.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, stored().size());
    }
}
