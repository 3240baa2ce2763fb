/*
 * Maps each Timber call to text the same way BreadcrumbsTree does, then appends it to LogCache as
 * a LogEntry, with a null tag stored as an empty string.
 */
package de.meldalio.it.log

import timber.log.Timber

internal class CacheLogsTree : Timber.DebugTree() {


    override fun log(priority: Int, tag: String?, message: String?, t: Throwable?) {
        val mapped = when {
            t != null -> "EXCEPTION: ${t.javaClass.simpleName}: ${t.message}"
            message == null -> ""
            else -> message
        }.trim().take(MAX_MESSAGE_LENGTH)

        LogCache.appendLog(LogEntry(priority, tag?: "", mapped))

    }

}
