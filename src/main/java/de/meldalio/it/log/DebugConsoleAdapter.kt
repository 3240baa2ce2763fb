/*
 * Binds LogEntry values to rows that show a "tag: message" line next to a marker tinted by
 * priority. setData replaces the whole contents of items and redraws every row, which is how
 * DebugConsoleActivity applies a new filter.
 */
package de.meldalio.it.log

import android.content.res.ColorStateList
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

internal class DebugConsoleAdapter : RecyclerView.Adapter<DebugConsoleAdapter.ViewHolder>() {

    /**
     * Within this class only setData changes the list, and it notifies the RecyclerView each time.
     */
    val items = ArrayList<LogEntry>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.log_debug_console_item, parent, false))

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items[position].apply {
            holder.bindData(priority, tag, message)
        }
    }


    /**
     * The caller's list is copied into items, so later changes to that list do not reach the rows.
     */
    fun setData(data: List<LogEntry>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }


    internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(priority: Int, tag: String, message: String) {
            // A blank tag gives no header, and any other tag gets a trailing colon. For example,
            // tag "Net" with message "ok" becomes "Net: ok", while a blank message leaves just
            // "Net:".
            val header = if (tag.isBlank() || tag.isEmpty()) {
                ""
            } else {
                "$tag:"
            }

            val text = when {
                message.isBlank() || message.isEmpty() -> header
                else -> "$header $message"
            }

            itemView.findViewById<TextView>(R.id.itemMessage).text = text

            // Priorities outside DEBUG to ERROR, such as VERBOSE or ASSERT, get the white marker.
            when (priority) {
                Log.DEBUG -> itemView.findViewById<View>(R.id.itemPriorityMarker).backgroundTintList = ColorStateList.valueOf(itemView.context.getColor(R.color.log_lightBlue))
                Log.INFO -> itemView.findViewById<View>(R.id.itemPriorityMarker).backgroundTintList = ColorStateList.valueOf(itemView.context.getColor(R.color.log_successGreen))
                Log.WARN -> itemView.findViewById<View>(R.id.itemPriorityMarker).backgroundTintList = ColorStateList.valueOf(itemView.context.getColor(R.color.log_warn))
                Log.ERROR -> itemView.findViewById<View>(R.id.itemPriorityMarker).backgroundTintList = ColorStateList.valueOf(itemView.context.getColor(R.color.log_error))
                else -> itemView.findViewById<View>(R.id.itemPriorityMarker).backgroundTintList = ColorStateList.valueOf(itemView.context.getColor(R.color.log_white))
            }
        }


    }
}
