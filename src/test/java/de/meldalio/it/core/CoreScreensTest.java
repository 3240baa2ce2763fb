/*
 * Robolectric tests that click through the info, support, developer-functions and imprint screens
 * the way a user would. The static helpers start MainActivity, find its plugin root, pick options
 * menu entries, click views and read text; CoreRulesTest reuses them. Most helpers end with an
 * always-true waitUntil so that work posted to the main looper runs before the next assertion.
 * Intents the app starts are taken from the Robolectric application queue in order, so started()
 * consumes everything before the match.
 */
package de.meldalio.it.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.it.AppTestSupport;
import de.meldalio.it.MainActivity;
import de.meldalio.it.core.activities.CoreOnboardingActivity;
import de.meldalio.it.core.activities.ExitActivity;
import de.meldalio.it.core.activities.support.SupportActivity;
import de.meldalio.it.core.fragments.PluginRootFragment;
import de.meldalio.it.core.models.OnboardingParams;
import de.meldalio.it.fragments.ImprintFragment;
import de.meldalio.it.log.DebugConsoleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The info, support, extended-functions and imprint screens. */
public class CoreScreensTest extends AppTestSupport {

    @Test
    public void info() {
        MainActivity activity = start();
        select(activity, "Info");
        View info = root(activity).getNavigationController().getCurrentFragment().getView();
        // Each pair is the view to tap and the content it shows; every card starts collapsed and
        // toggles on each tap.
        int[][] cards = {{R.id.timeinfo_workingtime_more_container, R.id.timeinfo_workingtime_content},
                {R.id.timeinfo_tips_more_btn, R.id.timeinfo_tips_content},
                {R.id.timeinfo_dataprivacy_more_container, R.id.timeinfo_dataprivacy_content}};
        for (int[] card : cards) {
            View content = info.findViewById(card[1]);
            assertEquals(View.GONE, content.getVisibility());
            click(info.findViewById(card[0]));
            assertEquals(View.VISIBLE, content.getVisibility());
            click(info.findViewById(card[0]));
            assertEquals(View.GONE, content.getVisibility());
        }
        // Without a locale qualifier the privacy text is English, while the working-time text is
        // German in either case.
        assertTrue(text(info, R.id.timeinfo_dataprivacy_content_text).startsWith("Data privacy"));
        assertTrue(text(info, R.id.timeinfo_workingtime_content_text).startsWith("Arbeitszeit erfassen"));
    }

    @Test
    public void support() throws Throwable {
        // The support screen here comes from the plugin's own menu, so it loads the time support
        // file.
        SupportActivity support = openSupport();
        assertEquals("Fragen zur Zeiterfassung? Wir helfen gern.", text(support, R.id.support_info_text));
        assertEquals("zeit-support@meldalio.example", text(support, R.id.support_email));
        assertEquals("+49 30 1234567 (außer an Feiertagen)", text(support, R.id.support_hotline));
        assertEquals("Mo bis Fr, 8 bis 18 Uhr", text(support, R.id.support_servicetimes));
        LinearLayout faq = support.findViewById(R.id.support_faq_container);
        // Four children in the FAQ container, one per FAQ entry of the time file.
        assertEquals(4, faq.getChildCount());
        assertEquals("Wie erfasse ich meine Zeit?", text(faq.getChildAt(0), R.id.support_faq_text));

        // The email link starts a SENDTO intent with a mailto URI and the subject from the file.
        click(support.findViewById(R.id.support_email));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:zeit-support@meldalio.example", mail.getDataString());
        assertEquals("Zeiterfassung: Supportanfrage", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The dial URI holds only the part of the hotline text before the first letter, as
        // CoreRulesTest also checks.
        click(support.findViewById(R.id.support_hotline));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 30 1234567", dial.getDataString());
        // The onboarding button opens the onboarding screen with parameters for two pages.
        click(support.findViewById(R.id.support_show_onboarding_button));
        OnboardingParams params = started(CoreOnboardingActivity.class).getParcelableExtra("onboarding_params");
        assertEquals(2, params.getTotalPages());
    }

    @Test
    public void devFunctions() throws Throwable {
        SupportActivity support = openSupport();
        View extended = support.findViewById(R.id.support_extended_functions);
        chop();
        assertEquals("CHOP!", ShadowToast.getTextOfLatestToast());
        // One chop only shows a toast; the extended functions stay hidden until the second.
        assertEquals(View.GONE, extended.getVisibility());
        chop();
        assertEquals(View.VISIBLE, extended.getVisibility());

        click(support.findViewById(R.id.support_debug_console_button));
        started(DebugConsoleActivity.class);

        // Every destructive action asks first in a dialog titled "Achtung"; the negative button
        // keeps the registration.
        AlertDialog dialog = dialogOf(support, R.id.support_wipe_mapi_token);
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(preferences().isDeviceRegistered());
        // Confirming removes the stored token, so the device counts as unregistered.
        click(dialogOf(support, R.id.support_wipe_mapi_token).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(preferences().isDeviceRegistered());

        click(dialogOf(support, R.id.support_wipe_data_button).getButton(DialogInterface.BUTTON_POSITIVE));
        // Wiping data goes through ActivityManager, which Robolectric records as cleared user
        // data.
        assertTrue(shadowOf(app.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());

        // Kill app starts ExitActivity with CLEAR_TASK so the whole task is dropped.
        click(dialogOf(support, R.id.support_kill_app).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent exit = started(ExitActivity.class);
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // ExitActivity finishes itself as soon as it is created.
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
    }

    @Test
    public void supportSensorReleased() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        ActivityController<SupportActivity> support = Robolectric.buildActivity(SupportActivity.class).setup();
        // The screen registers exactly one sensor listener, for the chop gesture, and must
        // unregister it when destroyed.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        support.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void imprint() {
        MainActivity activity = start();
        select(activity, "Impressum");
        // The imprint replaces the plugin root in the main container, not a scene inside it.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(de.meldalio.it.R.id.main_container);
        assertTrue(shown instanceof ImprintFragment);
        assertEquals("Version: 1.1.10", text(shown.getView(), R.id.imprint_current_versionnumber));
        assertEquals("Impressum", activity.getTitle().toString());
        // The imprint clears the options menu; going back restores the plugin root and its title.
        assertEquals(0, menu(activity).size());

        activity.onBackPressed();
        waitUntil(() -> true);
        assertTrue(root(activity) != null);
        assertEquals("Zeiterfassung", activity.getTitle().toString());
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the startup work posted to the main looper finish before the tests touch the
        // activity.
        waitUntil(() -> true);
        return activity;
    }

    static PluginRootFragment root(MainActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(de.meldalio.it.R.id.main_container);
        // Null when something else fills the main container, such as the imprint.
        return shown instanceof PluginRootFragment ? (PluginRootFragment) shown : null;
    }

    /** The options menu as the action bar holds it. */
    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** Taps the options menu entry with the given title. */
    static void select(Activity activity, String title) {
        Menu menu = menu(activity);
        for (int i = 0; i < menu.size(); i++) {
            // Titles are compared as strings; the entry is run through MenuBuilder as if tapped,
            // then posted work is allowed to finish.
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Clicks and lets ButterKnife's debouncing listener enable clicks again. */
    static void click(View view) {
        // performClick returns false when no listener handled the click, so a dead view fails
        // here.
        assertTrue(view.performClick());
        waitUntil(() -> true);
    }

    static String text(Object parent, int id) {
        // parent must be an Activity or a View; any other type throws ClassCastException.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The next started activity of that class; those started before it are passed over. */
    Intent started(Class<?> type) {
        // Each call takes the next intent from Robolectric's queue, so earlier non-matching
        // intents are lost for later calls.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The support screen as the plugin's overflow menu opens it on a registered device. */
    private SupportActivity openSupport() throws Throwable {
        registerDevice();
        select(start(), "Support");
        Intent intent = started(SupportActivity.class);
        // The plugin's menu passes its support file under FILENAME, and the same intent then
        // builds the screen.
        assertEquals("time_support.json", intent.getStringExtra("FILENAME"));
        return Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
    }

    /** One chop: a strong push along x with y downwards, released more than 50 ms (wall clock) later. */
    private void chop() throws InterruptedException {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // A strong push along x with y downwards, sent to every registered listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{25, -10, 0}).setTimestamp(1).build());
        // The listener times the gesture by the wall clock, so the test really sleeps past 50 ms.
        Thread.sleep(60);
        // The release reading, gravity only on z, completes the chop.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).setTimestamp(2).build());
        waitUntil(() -> true);
    }

    private static AlertDialog dialogOf(Activity activity, int button) {
        click(activity.findViewById(button));
        // The dialog shown by the button must carry the common warning title before any button in
        // it is used.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Achtung", shadowOf(dialog).getTitle().toString());
        return dialog;
    }
}
