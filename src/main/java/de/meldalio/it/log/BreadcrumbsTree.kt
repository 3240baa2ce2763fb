/*
 * Turns every Timber log call into a Sentry breadcrumb, so the recent log trail is attached to
 * later Sentry events.
 */
package de.meldalio.it.log

import android.util.Log

import io.sentry.Sentry
import io.sentry.event.Breadcrumb
import io.sentry.event.BreadcrumbBuilder

import timber.log.Timber

internal class BreadcrumbsTree : Timber.DebugTree() {

    override fun log(priority: Int, tag: String?, message: String?, t: Throwable?) {
        // A throwable takes precedence over the message, and only its class name and message are
        // kept. The text is then trimmed and cut to MAX_MESSAGE_LENGTH characters.
        val mapped = when {
            t != null -> "EXCEPTION: ${t.javaClass.simpleName}: ${t.message}"
            message == null -> ""
            else -> message
        }.trim().take(MAX_MESSAGE_LENGTH)

        Sentry.getContext().recordBreadcrumb(
                BreadcrumbBuilder()
                    .setMessage(mapped)
                    .setCategory(tag)
                    .setLevel(convertLevel(priority))
                    .build()

        )
    }


    private fun convertLevel(level: Int): Breadcrumb.Level {
        // VERBOSE, ASSERT and any other priority fall back to INFO.
        return when(level) {
            Log.DEBUG -> Breadcrumb.Level.DEBUG
            Log.INFO -> Breadcrumb.Level.INFO
            Log.WARN -> Breadcrumb.Level.WARNING
            Log.ERROR -> Breadcrumb.Level.ERROR
            else -> Breadcrumb.Level.INFO
        }
    }



}
