/*
 * List item for the cloud sync banner, with isActive as its state.
 */
package com.pellarel.android.presentation.gallery.component

data class CloudSyncBannerListItem(
    var isActive: Boolean
) : ListItem()
