/*
 * Keeps a capped in-memory list of log entries, oldest first, mirrored into SharedPreferences as
 * JSON keyed by entry id. initStorage must run before appendLog, since it sets storage and reloads
 * the newest saved entries in the background.
 */
package de.meldalio.it.log

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.jetbrains.anko.doAsync
import timber.log.Timber
import java.util.Collections

object LogCache {

    // Synchronised: the background load, log calls on any thread and the console share it.
    private val mutableLogBuffer = Collections.synchronizedList(mutableListOf<LogEntry>())
    var logBuffer: List<LogEntry> = mutableLogBuffer
        private set

    private val gson = GsonBuilder().create()

    lateinit var storage: SharedPreferences

    fun initStorage(context: Context) {
        storage = context.getSharedPreferences("LogCache", Context.MODE_PRIVATE)

        doAsync {
            val allLogs = storage.all.values
                    .filterIsInstance<String>()
                    .map { gson.fromJson(it, LogEntry::class.java) }
            // Keep only the newest entries, stored oldest first
            synchronized(mutableLogBuffer) {
                allLogs
                        .sortedByDescending { it.time }
                        .forEach {
                            // Entries arrive newest first and each goes to the front, so with
                            // times 5, 4, 3 and a cap of 2 the buffer becomes [4, 5] and older
                            // ones are skipped.
                            if (mutableLogBuffer.size < MAX_LOG_BUFFER_SIZE) {
                                mutableLogBuffer.add(0, it)
                            }
                        }
            }
            Timber.i("Read ${logBuffer.size} logs from storage")
        }
    }

    fun appendLog(log: LogEntry) = with(storage.edit()) {
        synchronized(mutableLogBuffer) {
            mutableLogBuffer.add(log)
            putString(log.id, gson.toJson(log))
            // Trims the front, the oldest end, and deletes that entry's key in the same edit, so
            // storage keeps the same entries as the buffer.
            if (mutableLogBuffer.size > MAX_LOG_BUFFER_SIZE) {
                mutableLogBuffer.removeAt(0)?.let {
                    remove(it.id)
                }
            }
            apply()
        }
    }

}
