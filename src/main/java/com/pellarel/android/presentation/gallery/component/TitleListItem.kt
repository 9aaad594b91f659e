/*
 * Header row with a title, an optional subtitle, a colour resource, a bold flag and an optional
 * tappable action with its label.
 */
package com.pellarel.android.presentation.gallery.component

class TitleListItem(
    val title: String,
    val subtitle: String? = null,
    val color: Int? = null,
    val bold: Boolean = false,
    val actionName: String? = null,
    val action: (() -> Unit)? = null
): ListItem() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TitleListItem

        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (color != other.color) return false
        if (bold != other.bold) return false
        // The action lambda is left out of equality, so two titles that differ only in their
        // callback compare equal and are not rebound by the diff.
        if (actionName != other.actionName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        // color is already an Int, so it feeds the hash directly, and null counts as 0.
        result = 31 * result + (color ?: 0)
        result = 31 * result + bold.hashCode()
        result = 31 * result + (actionName?.hashCode() ?: 0)
        return result
    }

}
