package de.meldalio.it.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import de.meldalio.it.AppTestSupport;
import de.meldalio.it.MainActivity;
import de.meldalio.it.log.DebugConsoleActivity;
import de.meldalio.it.log.DebugConsoleAdapter;
import de.meldalio.it.log.EAppLoggingHelper;
import de.meldalio.it.log.LogCache;
import de.meldalio.it.log.LogEntry;

import io.sentry.Sentry;
import io.sentry.event.Breadcrumb;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import timber.log.Timber;

/** EAppLoggingHelper, as the application starts it. */
public class LoggingTest extends AppTestSupport {

    @Test
    public void logging() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Timber.w("logging-line");
        assertTrue(cached(LogCache.INSTANCE.getLogBuffer(), "logging-line", Log.WARN));
        assertTrue(cached(LogCache.INSTANCE.getLogBuffer(), "MainActivity resumed", Log.INFO));
        assertTrue(cached(LogCache.INSTANCE.getLogBuffer(), "MainActivity started", Log.DEBUG));
        assertTrue(Sentry.getContext().getBreadcrumbs().stream().anyMatch(
                crumb -> "logging-line".equals(crumb.getMessage()) && crumb.getLevel() == Breadcrumb.Level.WARNING));

        // The next start: a new process begins with an empty cache and reads the stored lines.
        LogCache.INSTANCE.getLogBuffer().clear();
        LogCache.INSTANCE.initStorage(app);
        waitUntil(() -> cached(LogCache.INSTANCE.getLogBuffer(), "logging-line", Log.WARN));
        RecyclerView list = Robolectric.buildActivity(DebugConsoleActivity.class).setup().get()
                .findViewById(R.id.debugConsoleList);
        assertTrue(cached(((DebugConsoleAdapter) list.getAdapter()).getItems(), "logging-line", Log.WARN));
    }

    @Test
    public void loggingOnAnotherThreadWhileTheCacheLoadsAndTheConsoleOpens() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread logger = new Thread(() -> {
            try {
                while (!done.get()) {
                    LogCache.INSTANCE.appendLog(new LogEntry(Log.INFO, "", "from a thread", System.currentTimeMillis(), "id"));
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        logger.start();
        try {
            LogCache.INSTANCE.initStorage(app);
            for (int i = 0; i < 20; i++) {
                Robolectric.buildActivity(DebugConsoleActivity.class).setup();
            }
        } finally {
            done.set(true);
            logger.join();
        }
        assertEquals(null, failure.get());
        List<LogEntry> buffer = new ArrayList<>(LogCache.INSTANCE.getLogBuffer());
        assertTrue(buffer.size() <= 150 && !buffer.contains(null));
    }

    @Test
    public void loggingReleaseReportsExceptionsToSentry() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            events.add(exchange.getRequestURI().getPath() + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            Timber.uprootAll();
            EAppLoggingHelper.INSTANCE.initialiseLogging(app, false,
                    "http://public:secret@localhost:" + server.getAddress().getPort() + "/1");
            EAppLoggingHelper.INSTANCE.identifyUser("erika");
            Timber.i("before the error");
            Timber.e(new IOException("not reported"));
            Timber.e(new IllegalStateException("reported"), "failed");
            waitUntil(() -> !events.isEmpty());
            Sentry.close();

            assertEquals(1, events.size());
            String event = events.get(0);
            assertTrue(event, event.startsWith("/api/1/store/ "));
            assertTrue(event, event.contains("\"value\":\"reported\"") && event.contains("IllegalStateException"));
            assertTrue(event, event.contains("\"id\":\"erika\"") && event.contains("before the error"));
        } finally {
            Sentry.close();
            server.stop(0);
        }
    }

    /** Reads a copy, as LogCache.initStorage fills the cache on another thread. */
    static boolean cached(List<LogEntry> entries, String message, int priority) {
        return new ArrayList<>(entries).stream().anyMatch(
                entry -> entry.getMessage().equals(message) && entry.getPriority() == priority);
    }
}
