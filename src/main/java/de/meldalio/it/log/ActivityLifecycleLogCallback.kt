/*
 * Writes one Timber log line per activity lifecycle callback, led by the activity's simple class
 * name. Pause and resume go out at info level, and the other five callbacks go out at debug level.
 * The callback only takes effect once it is registered on an Application, which
 * EAppLoggingHelper.enableActivityLifecycleLogging does.
 */
package de.meldalio.it.log

import android.app.Activity
import android.app.Application
import android.os.Bundle

import timber.log.Timber

internal class ActivityLifecycleLogCallback : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        Timber.i("${activity.javaClass.simpleName} paused")
    }

    override fun onActivityResumed(activity: Activity) {
        Timber.i("${activity.javaClass.simpleName} resumed")
    }

    override fun onActivityStarted(activity: Activity) {
        Timber.d("${activity.javaClass.simpleName} started")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Timber.d("${activity.javaClass.simpleName} destroyed")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        // The Bundle is printed through its toString, so a null bundle shows as "null".
        Timber.d("${activity.javaClass.simpleName} instance state saved: $outState")
    }

    override fun onActivityStopped(activity: Activity) {
        Timber.d("${activity.javaClass.simpleName} stopped")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Timber.d("${activity.javaClass.simpleName} created. Saved instance state: $savedInstanceState")

    }
}
