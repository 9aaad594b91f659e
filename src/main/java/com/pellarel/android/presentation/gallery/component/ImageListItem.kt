/*
 * Grid item pairing a photo row with its one-based grid position.
 */
package com.pellarel.android.presentation.gallery.component

import com.pellarel.android.persistence.entity.File

data class ImageListItem(
    val file: File,
    val gridIndex: Int
) : ListItem()
