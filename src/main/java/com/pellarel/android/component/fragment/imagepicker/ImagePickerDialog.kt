/*
 * Shows the device's photos and videos in a three-column grid inside a full-screen dialog and
 * hands the tapped URIs to onPicked when the import button is pressed. onViewCreated sets up the
 * grid and button, then loads both media lists into `media` once write-storage permission is
 * granted, and refreshes the adapter. The adapter builds cells from `media` and toggles URIs in
 * `selected`, which the import button copies out before dismissing.
 */
package com.pellarel.android.component.fragment.imagepicker

import android.content.ContentUris
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellarel.android.R
import com.pellarel.android.component.fragment.imagepicker.view.ImagePickerImageView
import com.pellarel.android.core.extension.withWriteStoragePermission
import com.pellarel.android.presentation.gallery.component.ItemOffsetDecoration
import com.pellarel.android.service.MediaStoreService
import kotlinx.android.synthetic.main.dialog_image_picker.*

/**
 * Full-screen list of the phone's pictures and videos; the chosen ones go to onPicked.
 */
class ImagePickerDialog : DialogFragment() {

    // Set by the caller before import is pressed; when it is null, import only dismisses and no
    // result is delivered.
    var onPicked: ((List<Uri>) -> Unit)? = null

    // Stays empty until the permission block runs, so until then the grid has no cells.
    private val media = mutableListOf<MediaStoreService.LocalMediaFile>()
    // mutableSetOf keeps insertion order, so onPicked gets URIs in the order they were last
    // selected, with no duplicates.
    private val selected = mutableSetOf<Uri>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An activity theme gives the dialog window the whole screen.
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_image_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = GridLayoutManager(context, COLUMNS_COUNT)
        recyclerView.addItemDecoration(ItemOffsetDecoration(requireContext(), COLUMNS_COUNT))
        // The adapter property is declared below, but property initializers run when the fragment
        // is constructed, so it already exists here.
        recyclerView.adapter = adapter

        importButton.setOnClickListener {
            // toList copies the selection, so the list handed out does not change if `selected`
            // changes later.
            onPicked?.invoke(selected.toList())
            dismiss()
        }

        // If permission has to be requested, this block runs later and only when every permission
        // is granted; on a denial the grid stays empty.
        requireActivity().withWriteStoragePermission {
            val service = MediaStoreService(requireContext())
            // Both lists come newest first; MediaStore ids grow with each added item across
            // pictures and videos, so the merge keeps that order.
            media.addAll((service.getPhotos(null) + service.getVideo(null))
                .sortedByDescending { ContentUris.parseId(it.uri) })
            adapter.notifyDataSetChanged()
        }
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = media.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(ImagePickerImageView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView as ImagePickerImageView
            val uri = media[position].uri
            // ItemOffsetDecoration counts grid cells from 1.
            view.gridIndex = position + 1
            // Each bind redraws the mark from `selected`, so a recycled cell never keeps the
            // previous item's mark.
            view.setImage(uri, uri in selected)
            view.setOnClickListener {
                // remove returns false when the URI was not selected, so one line toggles: the
                // first tap adds it and the second removes it.
                if (!selected.remove(uri)) selected.add(uri)
                // The position is read from the holder at click time rather than captured at bind
                // time, so the click refreshes the cell where the item is now.
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }

    companion object {
        private const val COLUMNS_COUNT = 3
    }
}
