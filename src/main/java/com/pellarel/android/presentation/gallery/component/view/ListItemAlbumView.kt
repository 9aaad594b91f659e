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
        // The count and the four previews both come from parents.
        val filesCount = file.parents.size

        name.text = file.name

        filesCount.toString().let { count ->
            val photoLabel = if (filesCount > 1) R.string.photos else R.string.photo
            this.filesCount.text = "$count ${this.context.getString(photoLabel).lowercase()}"
        }

        // Slots 0 to 3 fill in order. Parents past the fourth get no preview.
        val previewUrl1 = file
            .parents
            .getOrNull(0)

        setImage(previewUrl1, imageView1)

        val previewUrl2 = file
            .parents
            .getOrNull(1)

        setImage(previewUrl2, imageView2)

        val previewUrl3 = file
            .parents
            .getOrNull(2)

        setImage(previewUrl3, imageView3)

        val previewUrl4 = file
            .parents
            .getOrNull(3)

        setImage(previewUrl4, imageView4)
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
