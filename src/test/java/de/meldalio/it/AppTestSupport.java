package de.meldalio.it;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import de.meldalio.it.backend.BackendServer;
import de.meldalio.it.core.api.BaseUrl;
import de.meldalio.it.core.api.OkHttpClientProvider;
import de.meldalio.it.core.helpers.RegistrationHelper;
import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.host.AndroidKeyStoreProvider;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.store.TimeStore;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

/**
 * Shared set-up of the tests: the host's keystore, fresh app singletons for each test's new
 * application, the backend stand-in (started in-process once) and waiting on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /** The registration token that the backend accepts; its registrations belong to Erika Mustermann. */
    protected static final String REGISTRATION_TOKEN = "TESTTOKEN";
    private static BackendServer backend;

    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
    }

    /** The app's singletons hold the previous test's application and database. */
    private static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{PreferencesRepository.class, TimeStore.class,
                ClockedTimeLocalRepository.class, TimePreferencesRepository.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void uprootTrees() throws Exception {
        Timber.uprootAll();
        // Ends the app's timers and delayed uploads, so that they don't run into the next test.
        Schedulers.shutdown();
        Schedulers.start();
        // Reset here too: the next test's application is created (and writes its settings) before @Before.
        resetSingletons();
    }

    protected static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = new BackendServer(Collections.singletonList(REGISTRATION_TOKEN + "=Erika Mustermann"),
                    "1.1.10", "24", Arrays.asList("Time"));
            backend.start(0);
            backend.startHttps(0, "stubs/backend/localhost.p12");
        }
        return backend;
    }

    protected PreferencesRepository preferences() {
        return PreferencesRepository.getInstance(app);
    }

    /** Registers the device with the backend through the app's own RegistrationHelper. */
    protected void registerDevice() throws Throwable {
        PreferencesRepository preferences = preferences();
        preferences.setBaseUrl(new BaseUrl(backend().url()));
        await(new RegistrationHelper(preferences, OkHttpClientProvider.getOkHttpClientBuilder(preferences).build(),
                preferences.getBaseUrl()).registerUnmanagedDevice("Testgerät", REGISTRATION_TOKEN));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last item of an observable that delivers on the main thread; its error is thrown. */
    protected static <T> T await(Observable<T> observable) throws Exception {
        AtomicReference<T> item = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        boolean[] done = {false};
        Disposable subscription = observable.subscribe(item::set, e -> {
            error.set(e);
            done[0] = true;
        }, () -> done[0] = true);
        waitUntil(() -> done[0]);
        subscription.dispose();
        if (error.get() instanceof Exception) {
            throw (Exception) error.get();
        } else if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return item.get();
    }
}
