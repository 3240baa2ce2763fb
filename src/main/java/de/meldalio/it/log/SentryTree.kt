/*
 * Timber tree that sends only throwables to Sentry as warning-level events, ignoring priority, tag
 * and message; overriding log without a super call means nothing is printed.
 */
package de.meldalio.it.log

import io.sentry.Sentry
import io.sentry.event.Event
import io.sentry.event.EventBuilder
import io.sentry.event.interfaces.ExceptionInterface
import timber.log.Timber
import java.io.IOException

class SentryTree : Timber.DebugTree() {

    override fun log(priority: Int, tag: String?, message: String?, t: Throwable?) {
        if (shouldCapture(t)) {
            Sentry.capture(EventBuilder()
                    .withSentryInterface(ExceptionInterface(t))
                    .withLevel(Event.Level.WARNING)
                    .withLogger("SentryTree"))
        }
    }

    private fun shouldCapture(t: Throwable?): Boolean {
        return t != null && t !is IOException
    }

}
