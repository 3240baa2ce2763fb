/*
 * Launches MainActivity through Robolectric with fresh singletons and checks a first start. The
 * window title comes from the plugin fragment, its pager and list views are in the layout, and
 * exactly one pending job is scheduled, for SyncService.
 */
package de.meldalio.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import de.meldalio.it.zeit.services.SyncService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestSupport {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that holds at once just idles the main looper, so posted work has run before
        // the checks.
        waitUntil(() -> true);

        assertEquals("Zeiterfassung", activity.getTitle().toString());
        assertNotNull(activity.findViewById(de.meldalio.it.zeit.R.id.vp_container));
        assertNotNull(activity.findViewById(de.meldalio.it.zeit.R.id.rv_clocked_times));
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(SyncService.class.getName(), jobs.get(0).getService().getClassName());
    }
}
