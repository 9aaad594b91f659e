package com.pellarel.android.presentation.gallery.component.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.pellarel.android.R
import com.pellarel.android.core.extension.getAuthData
import com.pellarel.android.persistence.entity.File
import kotlinx.android.synthetic.main.view_image.view.*

class ListItemPhotoView(context: Context, var gridIndex: Int = 0) : FrameLayout(context) {

    private var file: File? = null

    init {
        inflate(context, R.layout.view_image, this)
    }

    fun setFile(file: File) {
        this.file = file
        videoIndicator.visibility = if (file.isVideo) View.VISIBLE else View.GONE
        // Cleared first so that a reused view with a syncState other than synced or ready for upload shows no icon
        // instead of the previous one.
        syncIndicator.setImageDrawable(null)

        when(file.syncState) {
            File.STATE_SYNCED -> R.drawable.ic_cloud_loaded
            File.STATE_READY_FOR_UPLOAD -> R.drawable.ic_cloud_loading
            else -> null}
            ?.let {
                syncIndicator.setImageResource(it)
            }

        // This runs after the syncState icon, so when sync is off the not-loaded icon always
        // replaces it.
        if (!this.context.getAuthData().isSyncEnabled) syncIndicator.setImageResource(R.drawable.ic_cloud_not_loaded)

        Glide.with(this).load(file.contentKey).into(thumbnail)
    }
}
