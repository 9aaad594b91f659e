/*
 * Shows a banner with a switch. isActive is copied to the switch, and onChangeListener gets each
 * checked-state change, including changes caused by setting isActive or tapping the banner.
 */
package com.pellarel.android.presentation.gallery.component.view

import android.content.Context
import android.widget.FrameLayout
import com.pellarel.android.R
import kotlinx.android.synthetic.main.view_photo_list_cloud_sync_item.view.*

class ListItemCloudSyncBannerView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.view_photo_list_cloud_sync_item, this)
        // A tap on the banner can only turn the switch on.
        container.setOnClickListener { switchBtn.isChecked = true }
    }

    var isActive: Boolean = false
        set(value) {
            field = value
            switchBtn.isChecked = value
        }

    var onChangeListener : ((Boolean) -> Unit)? = null
        set(value) {
            // Setting this to null leaves a listener that does nothing.
            switchBtn.setOnCheckedChangeListener { _, isChecked ->
                value?.invoke(isChecked)
            }
            field = value
        }

}
