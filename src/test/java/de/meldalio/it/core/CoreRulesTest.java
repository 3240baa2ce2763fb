/*
 * Robolectric tests for the finer rules and edge cases of the support and info screens, the chop
 * gesture listener, the menu scene and the log pipeline. Screen helpers come from CoreScreensTest
 * and the log lookup from LoggingTest. The support tests open SupportActivity the way the app
 * does, through its static open method and the intent it starts. The log tests log through Timber
 * and then check LogCache, the debug console's filter menu, Sentry breadcrumbs and the stored
 * preferences.
 */
package de.meldalio.it.core;

import static de.meldalio.it.core.CoreScreensTest.click;
import static de.meldalio.it.core.CoreScreensTest.text;
import static de.meldalio.it.core.LoggingTest.cached;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import de.meldalio.it.AppTestSupport;
import de.meldalio.it.MainActivity;
import de.meldalio.it.core.activities.support.SupportActivity;
import de.meldalio.it.core.fragments.MenuFragment;
import de.meldalio.it.core.fragments.PluginRootFragment;
import de.meldalio.it.core.fragments.PluginSceneFragment;
import de.meldalio.it.core.sensors.ChopMovementListener;
import de.meldalio.it.log.DebugConsoleActivity;
import de.meldalio.it.log.DebugConsoleAdapter;
import de.meldalio.it.log.LogCache;
import de.meldalio.it.log.LogEntry;

import io.sentry.Sentry;
import io.sentry.event.Breadcrumb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import timber.log.Timber;

/** The rules and branches of the support and info screens, the chop gesture, the menu scene and logging. */
public class CoreRulesTest extends AppTestSupport {

    // Support screen

    @Test
    public void supportHotlineIsCutBeforeTheFirstLetterAndNoFaqHidesTheSection() throws Exception {
        // The screen first loads the time support file, so the assertions below show which fields
        // a second, sparse JSON leaves unchanged.
        SupportActivity support = support("time_support.json");
        // The presenter is private, so reflection reaches it and calls its JSON loader directly
        // with an in-memory stream.
        Field field = SupportActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        Object presenter = field.get(support);
        Method load = presenter.getClass().getMethod("loadJsonFromInputStream", InputStream.class);
        load.setAccessible(true);
        // Every field is empty except the hotline, which has text after the number, and the FAQ is
        // an empty array.
        load.invoke(presenter, new ByteArrayInputStream(("{\"title\":\"\",\"hotline\":\"0800 330 1000 Mo-Fr\","
                + "\"serviceTimes\":\"\",\"email\":\"\",\"emailSubject\":\"\",\"faq\":[]}").getBytes(StandardCharsets.UTF_8)));

        // An empty title leaves the info text from the first file in place.
        assertEquals("Fragen zur Zeiterfassung? Wir helfen gern.", text(support, R.id.support_info_text));
        // An empty FAQ list hides the container but keeps its space (INVISIBLE), while its title
        // is removed from layout (GONE).
        assertEquals(View.INVISIBLE, support.findViewById(R.id.support_faq_container).getVisibility());
        assertEquals(View.GONE, support.findViewById(R.id.support_faq_title).getVisibility());
        click(support.findViewById(R.id.support_hotline));
        // The dial URI keeps only what precedes the first letter, trailing space included.
        assertEquals("tel:0800 330 1000 ", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void supportWithoutFileNameOrOnboardingParams() {
        // An empty file name loads no support file, so the screen falls back to its default
        // contact address.
        SupportActivity support = support("");
        assertEquals("support@meldalio.example", text(support, R.id.support_email));
        assertEquals(View.INVISIBLE, support.findViewById(R.id.support_show_onboarding_button).getVisibility());
        assertEquals(View.INVISIBLE, support.findViewById(R.id.support_onboarding_title).getVisibility());
    }

    // Info screen

    @Test
    @Config(qualifiers = "de")
    public void infoPrivacyTextInGerman() {
        // The German qualifier makes the privacy text start with the German heading instead of the
        // English one checked in CoreScreensTest.
        MainActivity activity = CoreScreensTest.start();
        CoreScreensTest.select(activity, "Info");
        View info = CoreScreensTest.root(activity).getNavigationController().getCurrentFragment().getView();
        assertTrue(text(info, R.id.timeinfo_dataprivacy_content_text).startsWith("Datenschutz"));
    }

    // Chop gesture

    @Test
    public void chopNeedsAStrongAccelerometerPushHeldOver50Ms() throws InterruptedException {
        // One-element array so the anonymous listener can count chops.
        int[] chops = {0};
        ChopMovementListener listener = new ChopMovementListener() {
            @Override
            public void onChop() {
                chops[0]++;
            }
        };
        // The listener ignores gyroscope readings: a strong reading held 60 ms and released yields
        // no chop.
        sense(listener, Sensor.TYPE_GYROSCOPE, 25, -10);
        Thread.sleep(60);
        sense(listener, Sensor.TYPE_ACCELEROMETER, 0, 0);
        // A long hold is not enough when y is only -4; the -10 pushes below do count as strong.
        sense(listener, Sensor.TYPE_ACCELEROMETER, 25, -4);
        Thread.sleep(60);
        sense(listener, Sensor.TYPE_ACCELEROMETER, 0, 0);
        assertEquals(0, chops[0]);
        // Released at once: the calm reading comes before 50 ms have passed, so no chop yet.
        sense(listener, Sensor.TYPE_ACCELEROMETER, 25, -10);
        sense(listener, Sensor.TYPE_ACCELEROMETER, 0, 0);
        assertEquals(0, chops[0]);
        // Every timestamp is 1, so the listener's timing must come from the wall clock; this sleep
        // is what crosses the 50 ms.
        Thread.sleep(60);
        sense(listener, Sensor.TYPE_ACCELEROMETER, 0, 0);
        sense(listener, Sensor.TYPE_ACCELEROMETER, 0, 0);
        // After the wait the next calm reading completes one chop, and a second calm reading adds
        // none.
        assertEquals(1, chops[0]);
    }

    // Menu scene

    /** A scene that Fragment.instantiate can't make. */
    public static class Unmakeable extends PluginSceneFragment {
        /**
         * With only an int constructor and no no-argument one, Fragment.instantiate cannot create
         * this class.
         */
        public Unmakeable(int unused) {
        }
    }

    @Test
    public void menuWithoutBottomTextHidesTheButtonAndSwallowsAFailingTarget() {
        // The menu has one option whose target is Unmakeable.
        PluginRootFragment root = CoreViewsTest.plugin(MenuFragment.createArguments(CoreViewsTest.Scene.class, 0,
                new MenuFragment.MenuOption(R.string.impressum, R.drawable.core_blank, Unmakeable.class, null)));
        View menu = root.getNavigationController().getCurrentFragment().getView();
        // No bottom text, so the bottom action button is removed from layout.
        assertEquals(View.GONE, menu.findViewById(R.id.buttonBottomAction).getVisibility());
        ((RecyclerView) menu.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // A target that cannot be created must leave the menu on screen instead of crashing.
        assertTrue(root.getNavigationController().getCurrentFragment() instanceof MenuFragment);
    }

    // Logging

    @Test
    public void logLevelsAndTheConsoleFilter() {
        // One line per Timber level, each tagged with a "level-" prefix so the checks below can
        // pick them out of the shared buffer.
        Timber.v("level-v");
        Timber.d("level-d");
        Timber.i("level-i");
        Timber.w("level-w");
        Timber.e("level-e");
        // The buffer is copied before streaming; each entry maps its priority to an upper-case
        // letter.
        assertEquals("VDIWE", new ArrayList<>(LogCache.INSTANCE.getLogBuffer()).stream()
                .filter(e -> e.getMessage().startsWith("level-"))
                .map(e -> String.valueOf(e.getPriorityLetter())).collect(Collectors.joining()));

        // The console starts unfiltered and shows all five levels.
        DebugConsoleActivity console = Robolectric.buildActivity(DebugConsoleActivity.class).setup().get();
        assertEquals("vdiwe", shown(console));
        // The info filter shows info and above, the error filter only errors, and "no filter"
        // shows everything again.
        filter(console, R.id.filter_info);
        assertEquals("iwe", shown(console));
        filter(console, R.id.filter_error);
        assertEquals("e", shown(console));
        filter(console, R.id.filter_nofilter);
        assertEquals("vdiwe", shown(console));
    }

    @Test
    public void logLinesAreTrimmedCutAndAnExceptionReplacesTheMessage() {
        // With an exception, the cached line becomes "EXCEPTION: " plus the exception's simple
        // class name and message; the format message is dropped.
        Timber.e(new IllegalStateException("broken"), "not kept");
        // The 500 x's with surrounding spaces are trimmed, then cut to 400 characters.
        Timber.v("  %s  ", "x".repeat(500));
        List<LogEntry> buffer = LogCache.INSTANCE.getLogBuffer();
        // cached, from LoggingTest, matches an entry by message and priority.
        assertTrue(cached(buffer, "EXCEPTION: IllegalStateException: broken", Log.ERROR));
        assertTrue(cached(buffer, "x".repeat(400), Log.VERBOSE));
        // Each line is also sent to Sentry as a breadcrumb with the same trimmed, cut message.
        List<Breadcrumb> crumbs = Sentry.getContext().getBreadcrumbs();
        Breadcrumb last = crumbs.get(crumbs.size() - 1);
        assertEquals("x".repeat(400), last.getMessage());
        // Verbose lines become INFO breadcrumbs, and the error logged first becomes ERROR.
        assertEquals(Breadcrumb.Level.INFO, last.getLevel());
        assertEquals(Breadcrumb.Level.ERROR, crumbs.get(crumbs.size() - 2).getLevel());
    }

    @Test
    public void logCacheKeepsAndStoresOnlyTheNewest150() {
        // 200 lines overflow the 150-entry cache by 50.
        for (int i = 0; i < 200; i++) {
            Timber.i("line %d", i);
        }
        List<LogEntry> buffer = LogCache.INSTANCE.getLogBuffer();
        assertEquals(150, buffer.size());
        assertEquals("line 199", buffer.get(149).getMessage());
        assertFalse(cached(buffer, "line 49", Log.INFO));
        // The "LogCache" preferences must hold exactly one key per kept entry id, so dropped
        // entries are removed from storage too.
        SharedPreferences stored = app.getSharedPreferences("LogCache", 0);
        Set<String> ids = buffer.stream().map(LogEntry::getId).collect(Collectors.toSet());
        assertEquals(ids, new HashSet<>(stored.getAll().keySet()));
    }

    private SupportActivity support(String fileName) {
        // open is given a plain started activity and null for its second argument; the intent it
        // starts is then fed into a real SupportActivity.
        SupportActivity.open(Robolectric.buildActivity(Activity.class).setup().get(), null, fileName);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
    }

    private static void sense(ChopMovementListener listener, int type, float x, float y) {
        // x and y come from the arguments and z is 0; the fixed timestamp means the event carries
        // no usable time.
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
                .setValues(new float[]{x, y, 0}).setTimestamp(1).build());
    }

    /** The last letters of this test's "level-" lines the console shows. */
    private static String shown(DebugConsoleActivity console) {
        RecyclerView list = console.findViewById(R.id.debugConsoleList);
        // Entries are read from the console list's adapter, so the result reflects the active
        // filter; "level-" is 6 characters, so substring(6) leaves v, d, i, w or e.
        return ((DebugConsoleAdapter) list.getAdapter()).getItems().stream().map(LogEntry::getMessage)
                .filter(m -> m.startsWith("level-")).map(m -> m.substring(6)).collect(Collectors.joining());
    }

    /** Opens the filter menu from the toolbar and taps the entry. */
    private static void filter(DebugConsoleActivity console, int entry) {
        // The filter entries appear in a popup, so the helper finds the latest popup's list and
        // clicks the entry with the given item id.
        shadowOf(console).clickMenuItem(R.id.debuglist_filter);
        PopupWindow popup = shadowOf(console.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == entry) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // Reached only when no entry of the popup has the requested id.
        throw new AssertionError("no filter entry");
    }
}
