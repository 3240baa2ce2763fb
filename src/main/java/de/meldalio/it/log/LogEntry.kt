/*
 * Log record whose time and id default to creation time and a random UUID; the id serves as its
 * storage key.
 */
package de.meldalio.it.log

import android.util.Log
import java.util.UUID

data class LogEntry(
        val priority: Int,
        val tag: String,
        val message: String,
        val time: Long = System.currentTimeMillis(),
        val id: String = UUID.randomUUID().toString()
) {

    /**
     * One letter per android.util.Log level, 'X' for any other value.
     */
    val priorityLetter
        get() = when (priority) {
            Log.VERBOSE -> 'V'
            Log.DEBUG -> 'D'
            Log.INFO -> 'I'
            Log.WARN -> 'W'
            Log.ERROR -> 'E'
            Log.ASSERT -> 'A'
            else -> 'X'
        }

}
