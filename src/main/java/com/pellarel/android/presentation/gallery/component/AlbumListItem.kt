/*
 * List item for one album. Two items are equal exactly when their albums are equal, and the hash
 * uses the album's hash, keeping the two consistent.
 */
package com.pellarel.android.presentation.gallery.component

import com.pellarel.android.persistence.entity.File

class AlbumListItem(
    val album: File
) : ListItem() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AlbumListItem

        if (album != other.album) return false

        return true
    }

    override fun hashCode(): Int {
        return album.hashCode()
    }

}
