/*
 * Registers the time feature as a plugin, and scheduling background sync is a side effect of
 * asking for its details. Each getPluginDetails call gives JobScheduler a SyncService job that
 * runs about every 60 minutes on any network, persists across reboots and needs neither charging
 * nor idle. The job id is fixed, so scheduling again replaces the earlier job.
 */
package de.meldalio.it.zeit.plugin;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import de.meldalio.it.core.plugin.AbstractPluginProvider;
import de.meldalio.it.core.plugin.Plugin;
import de.meldalio.it.core.plugin.PluginName;
import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.TimeRootFragment;
import de.meldalio.it.zeit.services.SyncService;

import java.util.concurrent.TimeUnit;

public class TimePluginProvider extends AbstractPluginProvider {

    @Override
    public Plugin getPluginDetails(Context context) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        JobInfo jobInfo = new JobInfo.Builder(612441, new ComponentName(context, SyncService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(TimeUnit.MINUTES.toMillis(60))
                .setPersisted(true)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .build();
        jobScheduler.schedule(jobInfo);

        // The descriptor ties the Time plugin name to a new TimeRootFragment and to its navigation
        // title, id and icon.
        return new Plugin(PluginName.Time, new TimeRootFragment(), R.string.time_navigation_title, R.id.time_fragment, R.drawable.time_ic_icon_navigation);
    }
}
