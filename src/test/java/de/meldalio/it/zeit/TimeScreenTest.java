/*
 * Drives the main time screens end to end under Robolectric: the onboarding shown on first start,
 * clocking now, clocking with the date and time pickers, and the list of stored times with removal
 * and undo. A further test checks that a destroyed screen leaves nothing running. Every test goes
 * through start() or builds MainActivity itself, then acts with the click() and hold() helpers.
 * Results are read both from the views and from the local repository via stored(). The
 * minute-based checks depend on the real clock, so clockNow waits near the end of a minute.
 */
package de.meldalio.it.zeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.meldalio.it.MainActivity;
import de.meldalio.it.core.activities.CoreOnboardingActivity;
import de.meldalio.it.zeit.models.ClockedTime.ClockingType;
import de.meldalio.it.zeit.models.ClockedTime.SyncState;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.store.TimeStore;
import de.meldalio.it.zeit.views.CurrentTimeFragment;
import de.meldalio.it.zeit.views.ManualTimeFragment;
import de.meldalio.it.zeit.views.TimeFragment;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TimeScreenTest extends TimeTestSupport {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onboarding() {
        start(false);
        // The first start launches the onboarding for a result instead of showing it inline.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CoreOnboardingActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built from the same intent the main activity sent, so it gets the same extras.
        CoreOnboardingActivity onboarding = Robolectric.buildActivity(CoreOnboardingActivity.class, started.intent).setup().get();
        idle();
        assertEquals("Zeiterfassung", onboarding.getTitle().toString());
        View first = onboarding.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("Kommen und Gehen", ((TextView) first.findViewById(R.id.onboarding_headline)).getText().toString());
        assertCaptionShown(first, R.string.time_onboarding1_text);
        assertEquals(R.drawable.time_onboarding_first_page,
                shadowOf(((ImageView) first.findViewById(R.id.top_image)).getDrawable()).getCreatedFromResId());
        // Two bullets of 8 dp and half a bullet between them
        float bullet = 8 * Resources.getSystem().getDisplayMetrics().density;
        // With density 1 a bullet is 8 px, so the indicator is (int) (2.5 × 8) = 20 px wide.
        assertEquals((int) (2.5f * bullet), onboarding.findViewById(R.id.mpaging_indicator).getMeasuredWidth());

        click(first.findViewById(R.id.onboarding_button_continue));
        // Continue moves the pager from page 0 to page 1.
        assertEquals(1, ((ViewPager) onboarding.findViewById(R.id.onboarding_vp)).getCurrentItem());
        View second = onboarding.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("Zeiten nachtragen", ((TextView) second.findViewById(R.id.onboarding_headline)).getText().toString());
        assertCaptionShown(second, R.string.time_onboarding2_text);
        // The last page hides Continue and offers Finish instead.
        assertEquals(View.GONE, second.findViewById(R.id.onboarding_button_continue).getVisibility());
        click(second.findViewById(R.id.onboarding_button_finish));
        assertTrue(onboarding.isFinishing());

        // A second instance checks that the close button also finishes the onboarding.
        CoreOnboardingActivity closed = Robolectric.buildActivity(CoreOnboardingActivity.class, started.intent).setup().get();
        idle();
        click(closed.findViewById(R.id.onboarding_btn_close));
        assertTrue(closed.isFinishing());

        // Hands the finished onboarding's result back to the main activity; after the restart no
        // onboarding is started again.
        shadowOf(activity).receiveResult(started.intent, shadowOf(onboarding).getResultCode(), shadowOf(onboarding).getResultIntent());
        start(false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The whole caption fits on the default screen, under the image and the title. */
    private static void assertCaptionShown(View page, int text) {
        TextView caption = page.findViewById(R.id.onboarding_caption);
        assertEquals(page.getResources().getString(text), caption.getText().toString());
        // A height above zero shows the caption was laid out, and at least its layout height shows
        // every line fits without clipping.
        assertTrue(caption.getHeight() > 0 && caption.getHeight() >= caption.getLayout().getHeight());
    }

    @Test
    public void clockNow() throws Exception {
        // Milliseconds left in the current minute. With under 5 s left, the test waits into the
        // next minute, so the minute taken below matches the one stamped during the 900 ms hold;
        // at 12:00:57.000 that is a 3100 ms sleep.
        long left = 60_000 - System.currentTimeMillis() % 60_000;
        if (left < 5_000) {
            Thread.sleep(left + 100);
        }
        start(false);
        CurrentTimeFragment page = page(CurrentTimeFragment.class);
        String minute = format("dd.MM.yyyy HH:mm", new Date());
        hold(view(page, R.id.btn_clock_in), 900);

        assertEquals(1, stored().size());
        assertEquals(minute, format("dd.MM.yyyy HH:mm", stored().get(0).getDate()));
        assertEquals(ClockingType.COMING, stored().get(0).getClockingType());
        assertEquals(minute + " Uhr", rowText(row(0)));

        // A 0 ms hold is too short and brings up the hold-longer alert instead of clocking out.
        hold(view(page, R.id.btn_clock_out), 0);
        assertEquals("Bitte halten Sie den Knopf länger gedrückt, bis der Balken voll ist.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A long enough hold in the same minute is refused as a clash, the message names that
        // minute, and nothing more is stored.
        hold(view(page, R.id.btn_clock_out), 900);
        assertEquals("In dieser Minute gibt es schon einen Zeiteintrag (" + minute + ").",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, stored().size());
    }

    @Test
    public void clockManual() throws Exception {
        start(false);
        // The swap button switches the pager to page 1, the manual page.
        click(view(page(CurrentTimeFragment.class), R.id.btn_swap_mode));
        assertEquals(1, page(TimeFragment.class).getViewPager().getCurrentItem());
        ManualTimeFragment page = page(ManualTimeFragment.class);
        Calendar time = day(-1, 10, 30);

        click(view(page, R.id.btn_date_picker));
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as updateDate expects.
        datePicker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        click(datePicker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(view(page, R.id.btn_time_picker));
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(10, 30);
        click(timePicker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(format("dd.MM.yyyy", time.getTime()), ((Button) view(page, R.id.btn_date_picker)).getText().toString());
        assertEquals("10:30", ((Button) view(page, R.id.btn_time_picker)).getText().toString());

        // Clock-out stores a GOING entry at exactly the picked date and time.
        hold(view(page, R.id.btn_clock_out), 900);
        assertEquals(time.getTime(), stored().get(0).getDate());
        assertEquals(ClockingType.GOING, stored().get(0).getClockingType());
        assertEquals(format("dd.MM.yyyy HH:mm", time.getTime()) + " Uhr", rowText(row(0)));
    }

    @Test
    public void timesList() throws Throwable {
        registerDevice();
        Calendar older = day(-2, 8, 0);
        Calendar newer = day(-1, 17, 0);
        store(older, SyncState.SUCCESS, ClockingType.COMING);
        store(newer, SyncState.SYNCING, ClockingType.GOING);
        start(false);

        // Newest first: the later, syncing entry is row 0.
        View first = row(0);
        assertEquals(format("dd.MM.yyyy HH:mm", newer.getTime()) + " Uhr", rowText(first));
        // GOING shows the stop icon and SYNCING the process icon, while the COMING/SUCCESS row
        // below shows start and success.
        assertIcon(R.drawable.time_ic_icon_stop, first, R.id.iv_clockedtime_state);
        assertIcon(R.drawable.time_ic_icon_process, first, R.id.iv_clockedtime_sync);
        assertEquals(format("dd.MM.yyyy HH:mm", older.getTime()) + " Uhr", rowText(row(1)));
        assertIcon(R.drawable.time_ic_icon_start, row(1), R.id.iv_clockedtime_state);
        assertIcon(R.drawable.time_ic_icon_success, row(1), R.id.iv_clockedtime_sync);

        // A long press on a syncing row asks before removing; the positive button removes only
        // that entry.
        first.findViewById(R.id.ll_removable).performLongClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Dieser Zeiteintrag wird gerade übertragen. Möchten Sie ihn entfernen?",
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        click(((android.support.v7.app.AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, stored().size());
        assertEquals(older.getTime(), stored().get(0).getDate());

        View decor = activity.getWindow().getDecorView();
        // The removal notice and its undo action are found by text anywhere in the window; undo
        // restores the entry to row 0.
        assertNotNull(withText(decor, "Zeiteintrag gelöscht"));
        click(withText(decor, "Rückgängig"));
        assertEquals(2, stored().size());
        assertEquals(format("dd.MM.yyyy HH:mm", newer.getTime()) + " Uhr", rowText(row(0)));
    }

    @Test
    public void closedScreenStopsItsTimerAndLeavesTheStore() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The screen is run through its whole lifecycle down to destroy before checking what is
        // left behind.
        screen.pause().stop().destroy();
        idle();
        // The real 1.5 s sleep gives any background timer time to post to the main looper; the
        // looper must still be idle afterwards.
        Thread.sleep(1500);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // No observers may remain on the store's subject once the screen is destroyed.
        assertFalse(TimeStore.getInstance(ClockedTimeLocalRepository.getInstance(app), TimePreferencesRepository.getInstance(app),
                preferences()).getStoreSubject().hasObservers());
    }

    private static void assertIcon(int drawable, View row, int id) {
        // Checks that the icon is visible and was created from the given drawable resource.
        ImageView icon = row.findViewById(id);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
