/*
 * Shows a horizontal row of album cards inside one list item. Each assignment to albums sets up
 * the inner RecyclerView with a new horizontal layout manager and a new ListAdapter, wraps each
 * File as an AlbumListItem and submits the list. Each bound card passes taps and long presses back
 * through the adapter's lambdas to this view's onClickListener and onLongClickListener. Those
 * lambdas read the fields at call time, so listeners set before or after albums are both used.
 */
package com.pellarel.android.presentation.gallery.component.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellarel.android.R
import com.pellarel.android.persistence.entity.File
import com.pellarel.android.presentation.gallery.component.AlbumListItem
import com.pellarel.android.presentation.gallery.component.ListItem
import kotlinx.android.synthetic.main.view_album_list_item.view.*

class ListItemAlbumListView(context: Context) : FrameLayout(context) {

    // Inflating into this frame creates albumList, which the albums setter needs.
    init {
        inflate(context, R.layout.view_album_list_item, this)
    }

    var albums : List<File> = listOf()
        set(value) {
            albumList.layoutManager = LinearLayoutManager(albumList.context, LinearLayoutManager.HORIZONTAL, false)

            // A new adapter is built on each assignment, so DiffUtil never compares against the
            // previous list and the whole row is bound again.
            val adapter = ListAdapter(
                albumList.context,
                { onClickListener?.invoke(it) },
                { file, anchorView -> onLongClickListener?.invoke(file, anchorView) }
            )
            adapter.submitList(value.map(::AlbumListItem))
            albumList.adapter = adapter
            // The field is stored only after the adapter is attached, so the getter returns the
            // last assigned list.
            field = value
        }

    var onClickListener : ((File) -> Unit)? = null
    var onLongClickListener : ((File, View) -> Unit)? = null

    companion object {

        /**
         * Both checks use equals, so items are either fully the same or different, never the same
         * item with changed contents.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<ListItem> =
            object : DiffUtil.ItemCallback<ListItem>() {
                override fun areItemsTheSame(
                    old: ListItem,
                    item: ListItem
                ): Boolean = old == item

                @SuppressLint("DiffUtilEquals")
                override fun areContentsTheSame(
                    old: ListItem,
                    item: ListItem
                ): Boolean = old == item
            }

        class ListAdapter(
            private val context: Context,
            private val onClickListener : (File) -> Unit,
            private val onLongClickListener : (File, View) -> Unit) :
            androidx.recyclerview.widget.ListAdapter<ListItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

            override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return AlbumViewHolder(
                    ListItemAlbumView(
                        context
                    )
                )
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
                // The cast works only for AlbumListItem entries, which is all the albums setter
                // submits. Any other ListItem throws ClassCastException.
                val item = getItem(index)
                (holder as AlbumViewHolder).bind(item as AlbumListItem)
            }

            private inner class AlbumViewHolder(view: View) : RecyclerView.ViewHolder(view) {

                fun bind(item: AlbumListItem) {
                    (itemView as ListItemAlbumView).setFile(item.album)
                    // Listeners are set again on each bind, so a recycled card acts on its current
                    // album and not the one it showed before.
                    itemView.setOnClickListener {
                        onClickListener.invoke(item.album)
                    }
                    itemView.setOnLongClickListener {
                        onLongClickListener.invoke(item.album, it)
                        // Returning true consumes the long press.
                        true
                    }
                }
            }
        }
    }

}
