package de.meldalio.it.log

import java.util.UUID

data class LogEntry(
        val priority: Int,
        val tag: String,
        val message: String,
        val time: Long = System.currentTimeMillis(),
        val id: String = UUID.randomUUID().toString()
) {

    /**
     * Maps Android log priorities VERBOSE (2) through ASSERT (7) to letters; any other value gives
     * 'X'.
     */
    val priorityLetter
        get() = when (priority) {
            2 -> 'V'
            3 -> 'D'
            4 -> 'I'
            5 -> 'W'
            6 -> 'E'
            7 -> 'A'
            else -> 'X'
        }

}
