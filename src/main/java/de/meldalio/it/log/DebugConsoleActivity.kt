/*
 * Shows the entries held in LogCache.logBuffer as a list, with a toolbar action that opens a popup
 * for choosing a minimum priority. The chosen Filter is kept in messagesFilter. Each pick stores
 * it and calls reloadData, which takes a filtered snapshot of the buffer and hands it to
 * DebugConsoleAdapter. The list is wired up and filled once in onPostCreate, after onCreate has
 * set the layout. It does not follow later log appends until the filter is changed or the activity
 * is created again.
 */
package de.meldalio.it.log

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

internal class DebugConsoleActivity : AppCompatActivity() {
    /**
     * Not saved in instance state, so a recreated activity shows every entry again.
     */
    private var messagesFilter: Filter = Filter.NoFilter
    private var debugAdapter = DebugConsoleAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.log_activity_debug_console)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.core_debug_console_window_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        findViewById<RecyclerView>(R.id.debugConsoleList).adapter = debugAdapter
        findViewById<RecyclerView>(R.id.debugConsoleList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.debugConsoleList).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.debugConsoleList).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        reloadData()
    }




    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.log_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Returns true as soon as the popup is shown, because the filter is applied later in the
        // click listener.
        if (item != null && item.itemId == R.id.debuglist_filter) {
            // Anchor the popup to the toolbar action, falling back to the list
            val anchor = this.findViewById<View>(item.itemId) ?: this
                .findViewById<RecyclerView>(R.id.debugConsoleList)
            val filterMenu = PopupMenu(this, anchor)
            filterMenu.menuInflater.inflate(R.menu.log_filter_menu, filterMenu.menu)
            filterMenu.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                    // Each known item replaces the filter and reloads the list. Returning false
                    // for any other item reports it as not handled.
                    return when(menuItem.itemId) {
                        R.id.filter_debug -> {
                            messagesFilter = Filter.Debug
                            reloadData()
                            true
                        }
                        R.id.filter_info -> {
                            messagesFilter = Filter.Info
                            reloadData()
                            true
                        }
                        R.id.filter_warn -> {
                            messagesFilter = Filter.Warn
                            reloadData()
                            true
                        }
                        R.id.filter_error -> {
                            messagesFilter = Filter.Error
                            reloadData()
                            true
                        }

                        R.id.filter_nofilter -> {
                            messagesFilter = Filter.NoFilter
                            reloadData()
                            true
                        }

                        else -> {
                            false
                        }
                    }
                }

            })

            filterMenu.show()
            return  true

        } else if (item != null && item.itemId == android.R.id.home) {
            finish()
            return true
        }
        else {
            return super.onOptionsItemSelected(item)
        }
    }

    private fun reloadData() {
        // Filtering inside a lock on logBuffer builds a separate list for the adapter. With Warn,
        // an entry of priority Log.INFO (4) fails 4 >= 5 and is dropped, while NoFilter keeps
        // every entry.
        debugAdapter.setData(synchronized(LogCache.logBuffer) { LogCache.logBuffer.filter { messagesFilter == Filter.NoFilter || it.priority >= messagesFilter.minPriority } })
    }


    /**
     * minPriority is the lowest android.util.Log priority constant shown, so it compares directly
     * with LogEntry.priority.
     */
    private enum class Filter(val minPriority: Int) {
        /**
         * 0 is below every Log priority constant, although reloadData also checks for NoFilter
         * explicitly.
         */
        NoFilter(0),
        Debug(Log.DEBUG),
        Info(Log.INFO),
        Warn(Log.WARN),
        Error(Log.ERROR),
    }
}
