package com.pellarel.android.presentation.gallery.component.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.pellarel.android.R
import com.pellarel.android.persistence.entity.File
import kotlinx.android.synthetic.main.view_album.view.*

class ListItemAlbumView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.view_album, this)
    }

    fun setFile(file: File) {
        // The count and the four previews both come from children.
        val childrenCount = file.children.size

        name.text = file.name

        val photoLabel = if (childrenCount > 1) R.string.photos else R.string.photo
        filesCount.text = "$childrenCount ${context.getString(photoLabel).lowercase()}"

        // Slots 0 to 3 fill in order. Children past the fourth get no preview.
        setImage(file.children.getOrNull(0), imageView1)
        setImage(file.children.getOrNull(1), imageView2)
        setImage(file.children.getOrNull(2), imageView3)
        setImage(file.children.getOrNull(3), imageView4)
    }

    private fun setImage(file: File?, view : ImageView) {
        if (file != null) {
            Glide.with(this).load(file.contentKey).into(view)
        } else {
            // An empty slot gets the album background colour instead of an image load, and loses
            // the preview that a recycled view may still show.
            Glide.with(this).clear(view)
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAlbumBg))
        }
    }
}
