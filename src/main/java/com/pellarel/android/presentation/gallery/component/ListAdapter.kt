/*
 * Feeds the gallery RecyclerView from a list of ListItem rows. Each row's class picks a view type,
 * the view type picks a view holder, and binding forwards file clicks and cloud-banner toggles to
 * the callbacks given at construction. Rows are compared by full equality through DIFF_CALLBACK,
 * so each submitted list is matched item by item before the view updates.
 */
package com.pellarel.android.presentation.gallery.component

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.pellarel.android.R
import com.pellarel.android.persistence.entity.File
import com.pellarel.android.presentation.gallery.component.view.ListItemAlbumListView
import com.pellarel.android.presentation.gallery.component.view.ListItemCloudSyncBannerView
import com.pellarel.android.presentation.gallery.component.view.ListItemPhotoView
import com.pellarel.android.presentation.gallery.component.view.ListItemTitleView

class ListAdapter(
    private val context: Context,
    private val onClickListener: ((File) -> Unit),
    private val onLongClickListener: ((File, View) -> Unit),
    private val onCloudActivationClickListener: (() -> Unit)
) : androidx.recyclerview.widget.ListAdapter<ListItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Each view type from getItemViewType gets its own view built in code, and an unrecognised
     * type throws.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TITLE_VIEW_TYPE -> TitleViewHolder(ListItemTitleView(context))
            IMAGE_VIEW_TYPE -> ImageViewHolder(ListItemPhotoView(context))
            CLOUD_SYNC_BANNER_VIEW_TYPE -> CloudSyncBannerViewHolder(ListItemCloudSyncBannerView(context))
            ALBUM_LIST_VIEW_TYPE -> AlbumListViewHolder(ListItemAlbumListView(context))
            // Uploading rows show only a spinner, so they need no holder class and no bind step.
            UPLOADING_IMAGE_VIEW_TYPE -> object : RecyclerView.ViewHolder(ProgressBar(context)) {}
            else -> throw Exception("Unknown view type '$viewType'")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // Binding picks its branch from the holder's type instead of checking the item again,
        // because getItemViewType chose both from the same row.
        when (holder.itemViewType) {
            TITLE_VIEW_TYPE -> {
                (holder as TitleViewHolder).bind(item as TitleListItem)
            }
            IMAGE_VIEW_TYPE -> {
                (holder as ImageViewHolder).bind(item as ImageListItem)
            }
            CLOUD_SYNC_BANNER_VIEW_TYPE -> {
                (holder as CloudSyncBannerViewHolder).bind(item as CloudSyncBannerListItem)
            }
            ALBUM_LIST_VIEW_TYPE -> {
                (holder as AlbumListViewHolder).bind(item as AlbumsListItem)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any other ListItem subclass falls back to the image type.
        return when (val item = getItem(position)) {
            is TitleListItem                -> TITLE_VIEW_TYPE
            is ImageListItem               -> IMAGE_VIEW_TYPE
            is UploadingImageListItem      -> UPLOADING_IMAGE_VIEW_TYPE
            is CloudSyncBannerListItem     -> CLOUD_SYNC_BANNER_VIEW_TYPE
            is AlbumsListItem              -> ALBUM_LIST_VIEW_TYPE
            else                           -> IMAGE_VIEW_TYPE
        }
    }

    inner class AlbumListViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {


        fun bind(item: AlbumsListItem) {
            val view = (itemView as ListItemAlbumListView)

            view.albums = item.albums
            // Album taps use the same file callbacks as photo rows, so the screen handles albums
            // and photos through one path.
            view.onClickListener = { file -> onClickListener.invoke(file) }
            view.onLongClickListener = { file, v -> onLongClickListener.invoke(file, v) }
        }
    }

    inner class CloudSyncBannerViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {


        fun bind(item: CloudSyncBannerListItem) {
            val view = (itemView as ListItemCloudSyncBannerView)

            view.isActive = item.isActive
            // Turning the banner on calls the activation callback, and turning it off does not.
            // Either way, every banner row in the current list has isActive updated in place, so a
            // later rebind shows the new state without a new list being submitted.
            view.onChangeListener = {
                active ->

                if (active) {
                    onCloudActivationClickListener.invoke()
                }

                for (it in currentList) {
                    if (it is CloudSyncBannerListItem) {
                        it.isActive = active
                    }
                }
            }
        }
    }

    private inner class TitleViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {


        fun bind(item: TitleListItem) {
            val view = (itemView as ListItemTitleView)

            // No color means the default title color, also on a recycled view.
            view.setColor(item.color ?: R.color.colorTitleText)

            view.setBold(item.bold)
            view.setText(item.title, item.subtitle)
            // The action name and callback are set on every bind, so a recycled view never keeps
            // the previous row's action.
            view.setAction(item.actionName, item.action)

        }
    }

    private inner class ImageViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {

        fun bind(item: ImageListItem) {
            val view = (itemView as ListItemPhotoView)

            view.gridIndex = item.gridIndex

            view.setFile(item.file)

            // The listeners are set again on every bind because the holder's view is reused for
            // different files.
            itemView.setOnClickListener {
                onClickListener.invoke(item.file)
            }

            itemView.setOnLongClickListener {
                onLongClickListener.invoke(item.file, it)
                // Returning true consumes the long press, so it is not also delivered as a click.
                true
            }
        }
    }

    companion object {
        const val TITLE_VIEW_TYPE                = 2
        const val IMAGE_VIEW_TYPE                = 1
        const val UPLOADING_IMAGE_VIEW_TYPE      = 4
        const val CLOUD_SYNC_BANNER_VIEW_TYPE    = 5
        const val ALBUM_LIST_VIEW_TYPE    = 6

        /**
         * Both checks use equals, so a row whose data changes counts as a different item. It is
         * animated as a removal plus an insertion rather than as an in-place change.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<ListItem> = object : DiffUtil.ItemCallback<ListItem>() {
            override fun areItemsTheSame(old: ListItem, item: ListItem): Boolean {
                return old == item
            }

            override fun areContentsTheSame(old: ListItem, item: ListItem): Boolean {
                return old == item
            }
        }
    }
}
