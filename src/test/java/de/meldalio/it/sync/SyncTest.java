/*
 * End-to-end sync tests against the in-process backend: uploads started from the store while
 * MainActivity lists the times, the SyncService job resending and pruning stored times, the
 * delayed-sending switch, registration by QR code and by a zapp link, and the push-token upload.
 * Each test registers or scans through the SyncSupport helpers. It then compares the backend's
 * kept records, the local repository and the views.
 */
package de.meldalio.it.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;

import de.meldalio.it.MainActivity;
import de.meldalio.it.backend.BackendServer.Registration;
import de.meldalio.it.core.api.BaseUrl;
import de.meldalio.it.core.services.MitarbeiterFirebaseInstanceIdService;
import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.models.ClockedTime.ClockingType;
import de.meldalio.it.zeit.models.ClockedTime.SyncState;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.services.SyncService;
import de.meldalio.it.zeit.views.TimeSettingsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import timber.log.Timber;

public class SyncTest extends SyncSupport {

    @Test
    public void upload() throws Throwable {
        registerDevice();
        // The wait is switched off so that both uploads finish within waitUntil.
        TimePreferencesRepository.getInstance(app).setWaitSixtySecs(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The backend refuses an entry without a clocking type.
        ClockedTime refused = new ClockedTime(minutes(-2), SyncState.SYNCING, ClockingType.DEFAULT);
        ClockedTime clockIn = new ClockedTime(minutes(-1), SyncState.SYNCING, ClockingType.COMING);
        store().addClockedTime(refused);
        store().addClockedTime(clockIn);
        // Both entries have to leave SYNCING: clockIn once the backend keeps it, refused once the
        // backend answers with an error.
        waitUntil(() -> clockIn.getSyncedState() != SyncState.SYNCING && refused.getSyncedState() != SyncState.SYNCING);
        // Two seconds of looper time let list updates posted to the main thread reach the
        // RecyclerView before its icons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Only clockIn (one minute ago) was kept. The list is expected newest first, so clockIn
        // has the success icon at position 0 and refused (two minutes ago) has the fail icon at
        // position 1.
        assertEquals(Collections.singletonMap(clockIn.getDate().toInstant(), "P10"), kept(registration()));
        RecyclerView list = activity.findViewById(R.id.rv_clocked_times);
        assertEquals(R.drawable.time_ic_icon_success, syncIcon(list, 0));
        assertEquals(R.drawable.time_ic_icon_fail, syncIcon(list, 1));
    }

    private static int syncIcon(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // throw here.
        ImageView icon = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_clockedtime_sync);
        // Gives the drawable resource the image was loaded from, so the icon can be compared with
        // R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void syncJob() throws Throwable {
        registerDevice();
        // The ages are 1 day (ERROR), 2 days (SYNCING), 59 days (SUCCESS) and 61 days (SUCCESS).
        // The job is expected to post the first two and keep the 59-day entry but not the 61-day
        // one.
        ClockedTime failed = store(minutes(-60 * 24), SyncState.ERROR, ClockingType.COMING);
        ClockedTime unsent = store(minutes(-60 * 48), SyncState.SYNCING, ClockingType.GOING);
        ClockedTime recent = store(minutes(-60 * 24 * 59), SyncState.SUCCESS, ClockingType.COMING);
        store(minutes(-60 * 24 * 61), SyncState.SUCCESS, ClockingType.GOING);

        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // The job is started with no JobParameters and is expected to return false.
        assertFalse(service.onStartJob(null));
        waitUntil(() -> failed.getSyncedState() == SyncState.SUCCESS && unsent.getSyncedState() == SyncState.SUCCESS);

        // The key type is Object, but Map.equals compares entries only, so this still equals
        // kept()'s Map<Instant, String>.
        Map<Object, String> posted = new HashMap<>();
        posted.put(failed.getDate().toInstant(), "P10");
        posted.put(unsent.getDate().toInstant(), "P20");
        assertEquals(posted, kept(registration()));
        List<Object> left = new ArrayList<>();
        for (ClockedTime time : stored()) {
            left.add(time.getDate());
        }
        // The expected list is newest first and leaves out the 61-day entry.
        assertEquals(Arrays.asList(failed.getDate(), unsent.getDate(), recent.getDate()), left);
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void settingsDelay() {
        TimeSettingsActivity activity = settings(null);
        Switch waitSixty = activity.findViewById(R.id.switch_wait_sixty);
        // Delayed sending is on by default.
        assertTrue(waitSixty.isChecked());

        // Tracing the clicks: the switch turns it off; the container turns it back on; the second
        // container click turns it off again. A fresh activity must then show it unchecked, so the
        // value was saved and not only held by the view.
        click(waitSixty);
        assertFalse(store().isWaitSixtySecsSet());
        click(activity.findViewById(R.id.time_settings_delayed_sending_container));
        assertTrue(waitSixty.isChecked());
        assertTrue(store().isWaitSixtySecsSet());
        click(activity.findViewById(R.id.time_settings_delayed_sending_container));

        activity.finish();
        assertFalse(((Switch) settings(null).findViewById(R.id.switch_wait_sixty)).isChecked());
    }

    @Test
    public void registerQr() throws Throwable {
        // A time stored before registering makes the removal question appear once the registration
        // succeeds.
        store(minutes(-5), SyncState.SYNCING, ClockingType.COMING);
        TimeSettingsActivity activity = settings(null);
        scan(activity, code(REGISTRATION_TOKEN, backend().url()));
        AlertDialog question = answer();

        assertEquals(backend().url(), preferences().getBaseUrl().getBaseUrlString());
        Registration registration = registration();
        assertEquals(REGISTRATION_TOKEN, registration.registrationToken);
        // The backend keeps the form parts as sent; DeviceName must be the manufacturer and model
        // joined by one space.
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, registration.parts.get("DeviceName"));
        ImageView progress = activity.findViewById(R.id.zeit_settings_registration_loading_progress);
        assertEquals(R.drawable.time_ic_icon_success, shadowOf(progress.getDrawable()).getCreatedFromResId());
        assertTrue(shows(question, R.string.time_settings_removal_confirmation_dialog_message));
        assertEquals(activity.getString(R.string.time_settings_removal_confirmation_dialog_pos_button),
                question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The negative button keeps the stored time, so exactly one is left.
        click(question.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(activity.getString(R.string.time_settings_device_registered_text), text(activity, R.id.settings_time_is_registered));
        assertEquals(1, stored().size());
    }

    @Test
    public void registerDeeplink() throws Throwable {
        TimeSettingsActivity activity = settings(new Intent(Intent.ACTION_VIEW,
                Uri.parse("zapp://localhost:" + backend().httpsPort() + "/" + REGISTRATION_TOKEN)));
        assertTrue(shows(answer(), R.string.time_settings_removal_confirmation_dialog_message));

        assertEquals(backend().httpsUrl(), preferences().getBaseUrl().getBaseUrlString());
        assertEquals(REGISTRATION_TOKEN, registration().registrationToken);
        assertTrue(preferences().isDeviceRegistered());
    }

    @Test
    public void pushToken() throws Throwable {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // The tree collects every logged line that begins an outgoing POST to /PushToken. The list
        // is synchronized because logging may come from other threads.
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if (message.startsWith("--> POST") && message.contains("/PushToken")) {
                    calls.add(message);
                }
            }
        });
        MitarbeiterFirebaseInstanceIdService service = Robolectric.buildService(MitarbeiterFirebaseInstanceIdService.class).create().get();
        preferences().setBaseUrl(new BaseUrl(backend().url()));
        // This first refresh comes before registration. Because the test expects a single POST at
        // the end, it must send nothing.
        service.onTokenRefresh();
        registerDevice();
        service.onTokenRefresh();
        Registration registration = registration();
        // pushTokens is filled on the backend's handler thread, so the test waits for the
        // registration captured above to receive one.
        waitUntil(() -> !registration.pushTokens.isEmpty());

        // The backend's handler adds a push token only when its M-Signature header is not empty;
        // both the token and the signature must come from the app.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registration.pushTokens.get(0).value);
        assertFalse(registration.pushTokens.get(0).signature.isEmpty());
        assertEquals(Collections.singletonList("--> POST " + backend().url() + "/PushToken"), calls);
    }
}
