/*
 * Helpers shared by the sync tests. They reach the TimeStore and the local repository, put times
 * into the repository directly, and read what the backend kept for this device by matching its
 * access token. They also drive TimeSettingsActivity under Robolectric: a click, a scanner result
 * handed back, and a search of a dialog's views for a string. Clicks idle the main looper, so work
 * posted by a listener has run before the test asserts.
 */
package de.meldalio.it.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import de.meldalio.it.AppTestSupport;
import de.meldalio.it.backend.BackendServer;
import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.store.TimeStore;
import de.meldalio.it.zeit.views.TimeSettingsActivity;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, the scanner's answer, the store and what the backend kept. */
abstract class SyncSupport extends AppTestSupport {

    protected TimeStore store() {
        return TimeStore.getInstance(ClockedTimeLocalRepository.getInstance(app), TimePreferencesRepository.getInstance(app), preferences());
    }

    protected ClockedTime store(Date date, ClockedTime.SyncState state, ClockedTime.ClockingType type) {
        ClockedTime time = new ClockedTime(date, state, type);
        // The time goes straight into the local repository, not through TimeStore.addClockedTime,
        // so it exists before any sync the test starts.
        ClockedTimeLocalRepository.getInstance(app).createClockedTime(time);
        return time;
    }

    protected List<ClockedTime> stored() {
        return ClockedTimeLocalRepository.getInstance(app).getAllClockedTimes();
    }

    /** Now, moved by the given minutes, to the whole minute. */
    protected static Date minutes(long minutes) {
        // Integer division drops seconds and milliseconds. For example, at 10:15:42.317 with
        // minutes = -2, the value is 10:13:00.000. The timestamp JSON has whole seconds, and
        // kept() compares instants exactly, so times must carry no sub-second part.
        return new Date((System.currentTimeMillis() / 60_000 + minutes) * 60_000);
    }

    /** The backend's registration of this device, found by its access token. */
    protected BackendServer.Registration registration() throws Exception {
        // A linear scan that gives null when no registration holds the current access token, for
        // example after the token was replaced.
        for (BackendServer.Registration registration : backend().registrations) {
            if (registration.accessTokens.contains(preferences().getAccessToken())) {
                return registration;
            }
        }
        return null;
    }

    /** The clocked times the backend kept for the registration: their type by their moment. */
    protected static Map<Instant, String> kept(BackendServer.Registration registration) throws Exception {
        Map<Instant, String> kept = new HashMap<>();
        for (BackendServer.Time time : backend().times) {
            // Compares by identity: it keeps only the times the backend tied to this same
            // Registration object.
            if (time.registration == registration) {
                // Uses the pattern the backend checks timestamps with, so offsets such as +0100
                // parse. In the HashMap, two times at the same instant would leave only the last
                // type.
                kept.put(OffsetDateTime.parse(time.timeStamp, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")).toInstant(), time.type);
            }
        }
        return kept;
    }

    protected static TimeSettingsActivity settings(Intent intent) {
        // setup() takes the activity through its start-up lifecycle until it is resumed and
        // visible. A null intent opens the screen without a link.
        return Robolectric.buildActivity(TimeSettingsActivity.class, intent).setup().get();
    }

    /** Taps the registration row and hands the scanner's result back with the code. */
    protected static void scan(TimeSettingsActivity activity, String code) {
        click(activity.findViewById(R.id.settings_time_registration));
        // The click must have started an activity for result; otherwise
        // getNextStartedActivityForResult gives null and this throws a NullPointerException. The
        // result comes back as RESULT_OK with the code under the scan result extra, as the scanner
        // would send it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
    }

    protected static String code(String token, String url) {
        // Token and URL are pasted in without escaping, so a quote or backslash in either one
        // would make the JSON invalid.
        return "{\"RegistrationToken\": \"" + token + "\", \"URL\": \"" + url + "\"}";
    }

    /** The first dialog shown once the registration has answered. */
    protected static AlertDialog answer() {
        // Waits for any dialog and then takes the most recent one. A dialog that is not an
        // AlertDialog fails the cast.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static boolean shows(Dialog dialog, int text) {
        // Searches the whole view tree of the dialog's window for a TextView whose text equals the
        // resource string.
        return shows(dialog.getWindow().getDecorView(), dialog.getContext().getString(text));
    }

    private static boolean shows(View view, String text) {
        // The match is exact, not a substring, so a message with extra text around it does not
        // count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first search. The instanceof test is part of the loop condition, so a view that is
        // not a group skips the loop and gives false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    protected static void click(View view) {
        view.performClick();
        // Running the tasks queued on the main looper lets anything the click posted (dialogs,
        // view updates) happen before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
