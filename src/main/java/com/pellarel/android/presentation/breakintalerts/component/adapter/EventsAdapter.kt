/*
 * Binds a fixed list of photo files to full-width BreakInEventView rows, one row per file, with a
 * single view type.
 */
package com.pellarel.android.presentation.breakintalerts.component.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pellarel.android.presentation.breakintalerts.component.view.BreakInEventView
import java.io.File

/**
 * Shows each break-in photo as a BreakInEventView, in the order of the given list.
 */
class EventsAdapter(
    private val context: Context,
    private val files: List<File>
) : RecyclerView.Adapter<EventsAdapter.EventViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): EventViewHolder {
        return EventViewHolder(BreakInEventView(context).apply {
            // The width matches the list and the height wraps the view's content, so rows stack
            // vertically at their own heights.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        (holder.itemView as BreakInEventView).setFile(files[position])
    }

    override fun getItemCount(): Int = files.size

    class EventViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
