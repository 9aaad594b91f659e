/*
 * List row that holds a set of albums. Two rows are equal when their album lists are equal element
 * by element, and the adapter's diff callback relies on this.
 */
package com.pellarel.android.presentation.gallery.component

import com.pellarel.android.persistence.entity.File

class AlbumsListItem(
    val albums: List<File>
) : ListItem() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AlbumsListItem

        if (albums != other.albums) return false

        return true
    }

    override fun hashCode(): Int {
        return albums.hashCode()
    }

}
