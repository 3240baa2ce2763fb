/*
 * Sets up app-wide logging. LogCache storage comes first, then trees that record breadcrumbs and
 * cache log lines in both modes. Debug builds also log to logcat. Otherwise Sentry is initialised
 * with a client that carries the device-name helper, and a SentryTree is planted.
 */
package de.meldalio.it.log

import android.app.Application
import android.content.Context

import io.sentry.Sentry
import io.sentry.SentryClient
import io.sentry.android.AndroidSentryClientFactory
import io.sentry.dsn.Dsn
import io.sentry.event.User

import timber.log.Timber

object EAppLoggingHelper {

    fun initialiseLogging(context: Context, debug: Boolean, sentryDsn: String) {
        // Storage is prepared before any tree is planted, because CacheLogsTree appends to
        // LogCache on its first log call, including the start lines below.
        LogCache.initStorage(context)
        Timber.plant(BreadcrumbsTree())
        Timber.plant(CacheLogsTree())

        if (debug) {
            Timber.plant(Timber.DebugTree())
        } else {
            Sentry.init(sentryDsn, object: AndroidSentryClientFactory(context) {
                override fun createSentryClient(dsn: Dsn?): SentryClient {
                    val client = super.createSentryClient(dsn)
                    client.addBuilderHelper(DeviceNameEventBuilderHelper(context))
                    return client
                }
            })

            Timber.plant(SentryTree())
        }

        Timber.i("------------------------------")
        Timber.i("App Started")
    }


    fun enableActivityLifecycleLogging(app: Application) {
        app.registerActivityLifecycleCallbacks(ActivityLifecycleLogCallback())
    }


    fun identifyUser(id: String) {
        // Only the id is set, and username, IP address and email are passed as empty strings.
        Sentry.getContext().user = User(id, "", "", "")
    }
}
