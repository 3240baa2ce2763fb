/*
 * Checks the sync rules: how Gson writes a ClockedTime, how the database converters map the two
 * enums to stored ids, what the settings screen shows for each registration answer, and how
 * uploads react to a revoked token or a removed entry. The screen, store and backend helpers come
 * from SyncSupport. Tests that change the JVM-wide default time zone or locale restore it in a
 * finally block, so later tests are not affected.
 */
package de.meldalio.it.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.Gson;

import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.models.ClockedTime.ClockingType;
import de.meldalio.it.zeit.models.ClockedTime.ClockingTypeConverter;
import de.meldalio.it.zeit.models.ClockedTime.SyncState;
import de.meldalio.it.zeit.models.ClockedTime.SyncStateConverter;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.views.TimeSettingsActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class SyncRulesTest extends SyncSupport {

    // The ClockedTime JSON and the database converters

    @Test
    public void timeJsonHasTheSecondWithItsOffsetAndTheTypeCode() {
        // The GregorianCalendar fields and the expected offsets are both read in the default zone,
        // so the zone is pinned to Europe/Berlin and the old default is kept for the finally
        // block.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // 08:07:09 on 5 March 2024 falls before the switch to summer time, so Berlin is at
            // +0100; 17:30 on 1 July is at +0200.
            ClockedTime winter = new ClockedTime(new GregorianCalendar(2024, Calendar.MARCH, 5, 8, 7, 9).getTime(),
                    SyncState.SYNCING, ClockingType.COMING);
            ClockedTime summer = new ClockedTime(new GregorianCalendar(2024, Calendar.JULY, 1, 17, 30, 0).getTime(),
                    SyncState.ERROR, ClockingType.GOING);
            // The expected JSON has only TimeStamp and Type: the sync state (SYNCING here, ERROR
            // below) is not written, COMING gives P10 and GOING gives P20.
            assertEquals("{\"TimeStamp\":\"2024-03-05T08:07:09+0100\",\"Type\":\"P10\"}", new Gson().toJson(winter));
            assertEquals("{\"TimeStamp\":\"2024-07-01T17:30:00+0200\",\"Type\":\"P20\"}", new Gson().toJson(summer));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void timeJsonHasLatinDigitsInAnArabicLanguage() {
        Locale locale = Locale.getDefault();
        // The regex below accepts only ASCII digits, colons, T, plus and minus, so a timestamp
        // written with another digit form under this locale fails.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            // Date(0) is 1970-01-01T00:00:00 UTC, which is 1969 or 1970 in a local zone, so the
            // pattern fixes only the "19" prefix and holds west or east of UTC.
            ClockedTime time = new ClockedTime(new Date(0), SyncState.SYNCING, ClockingType.COMING);
            // The first argument is the failure message, so a failure prints the JSON that was
            // actually written.
            assertTrue(new Gson().toJson(time), new Gson().toJson(time).matches("\\{\"TimeStamp\":\"19[0-9:T+-]+\",\"Type\":\"P10\"}"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void convertersKeepTheStoredIdsAndReadUnknownValuesAsErrorAndDefault() {
        SyncStateConverter states = new SyncStateConverter();
        ClockingTypeConverter types = new ClockingTypeConverter();
        // Stored ids start at -1 and rise by one in enum declaration order (first constant -1,
        // second 0, and so on). Reordering or inserting constants would change the ids that rows
        // already hold.
        int id = -1;
        for (SyncState state : SyncState.values()) {
            assertEquals(Integer.valueOf(id++), states.convertToDatabaseValue(state));
            assertEquals(state, states.convertToEntityProperty(states.convertToDatabaseValue(state)));
        }
        id = -1;
        for (ClockingType type : ClockingType.values()) {
            assertEquals(Integer.valueOf(id++), types.convertToDatabaseValue(type));
            assertEquals(type, types.convertToEntityProperty(types.convertToDatabaseValue(type)));
        }
        // The test expects 7 and null to be read as ERROR and DEFAULT rather than to throw.
        assertEquals(SyncState.ERROR, states.convertToEntityProperty(7));
        assertEquals(SyncState.ERROR, states.convertToEntityProperty(null));
        assertEquals(ClockingType.DEFAULT, types.convertToEntityProperty(7));
        assertEquals(ClockingType.DEFAULT, types.convertToEntityProperty(null));
    }

    // The registration's answers in settings

    @Test
    public void codeTheBackendRejectsWith666ShowsNotAccepted() throws Exception {
        // "UNKNOWN" is meant to be a token the backend does not hold, so its registration handler
        // answers 666.
        TimeSettingsActivity activity = settings(null);
        scan(activity, code("UNKNOWN", backend().url()));

        assertTrue(shows(answer(), R.string.time_qr_code_not_accepted_text));
        assertFalse(preferences().isDeviceRegistered());
        // After a rejected code, the status row must still read as not registered.
        assertEquals(activity.getString(R.string.time_settings_device_not_registered_text), text(activity, R.id.settings_time_is_registered));
    }

    @Test
    public void unreachableBackendShowsTheRegistrationError() {
        // Nothing is expected to listen on port 1, so the call fails before any HTTP answer; the
        // test expects the server error text rather than the not-accepted text.
        scan(settings(null), code(REGISTRATION_TOKEN, "http://127.0.0.1:1"));

        assertTrue(shows(answer(), R.string.time_server_error_text));
        assertFalse(preferences().isDeviceRegistered());
    }

    @Test
    public void registeringAgainOffersOnlyToClearTheTimes() throws Throwable {
        // A time is already stored, which brings up the question about clearing times. The
        // negative button is hidden, so the positive one must empty the local repository.
        registerDevice();
        store(minutes(-5), SyncState.SUCCESS, ClockingType.COMING);
        scan(settings(null), code(REGISTRATION_TOKEN, backend().url()));
        AlertDialog question = answer();

        assertEquals(View.GONE, question.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(question.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(stored().isEmpty());
    }

    // Uploads

    @Test
    public void postWithAnAccessTokenTheBackendDoesNotKnowFailsAndUnregisters() throws Throwable {
        registerDevice();
        // The backend never issued this token, so its handler finds no registration for it and
        // answers 401.
        preferences().setAccessToken("revoked");
        // The sixty-second wait is switched off so that the upload comes within the time waitUntil
        // allows.
        store().setWaitSixtySecs(false);
        ClockedTime time = new ClockedTime(minutes(-1), SyncState.SYNCING, ClockingType.GOING);
        store().addClockedTime(time);
        // This waits on the in-memory object; the next assertion checks that the repository's copy
        // holds ERROR as well.
        waitUntil(() -> time.getSyncedState() == SyncState.ERROR);

        assertEquals(SyncState.ERROR, stored().get(0).getSyncedState());
        assertFalse(preferences().isDeviceRegistered());
    }

    @Test
    public void entryRemovedWithinTheDelayIsNotPosted() throws Throwable {
        registerDevice();
        store().setWaitSixtySecs(false);
        ClockedTime removed = new ClockedTime(minutes(-2), SyncState.SYNCING, ClockingType.COMING);
        ClockedTime kept = new ClockedTime(minutes(-1), SyncState.SYNCING, ClockingType.GOING);
        store().addClockedTime(removed);
        // The entry is removed before anything else is added, within the delay. Only kept may
        // reach the backend, so the backend's map must hold just its instant mapped to P20
        // (GOING).
        store().removeClockedTime(removed);
        store().addClockedTime(kept);
        waitUntil(() -> kept.getSyncedState() == SyncState.SUCCESS);

        assertEquals(Collections.singletonMap(kept.getDate().toInstant(), "P20"), kept(registration()));
    }

    @Test
    public void storeTakesTheTimeSettingsBaseUrlWhenNoneIsSet() throws Exception {
        // The URL is set only through TimePreferencesRepository; building the store must carry it
        // over into preferences().
        TimePreferencesRepository.getInstance(app).setBaseUrl(backend().url());
        store();

        assertEquals(backend().url(), preferences().getBaseUrl().getBaseUrlString());
    }
}
