/*
 * Sets up a title row. setText fills the title and an optional subtitle, setColor and setBold
 * change only the title, and setAction shows a labelled button or hides it.
 */
package com.pellarel.android.presentation.gallery.component.view

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.pellarel.android.R
import com.pellarel.android.core.extension.gone
import com.pellarel.android.core.extension.show
import kotlinx.android.synthetic.main.view_photo_list_title_item.view.*

class ListItemTitleView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.view_photo_list_title_item, this)
    }

    fun setText(title: String, subtitle: String? = null) {
        titleText.text = title

        // Only null hides the subtitle. An empty string keeps it visible but blank.
        subtitleText.visibility = if (subtitle != null) View.VISIBLE else View.GONE
        subtitleText.text = subtitle
    }

    fun setColor(@ColorRes res: Int) {
        titleText.setTextColor(ContextCompat.getColor(context, res))
    }

    fun setBold(value: Boolean) {
        titleText.setTypeface(titleText.typeface, if (value) Typeface.BOLD else Typeface.NORMAL)
    }

    fun setAction(name: String?, action: (() -> Unit)?) {
        // The button is shown only when both the name and the action are non-null.
        if (name != null && action != null) {
            actionButton.show()
            actionButton.setOnClickListener { action() }
            actionButton.text = name
        } else {
            actionButton.text = ""
            actionButton.gone()
            // The empty listener replaces any earlier action, so a reused row does not keep the
            // old callback.
            actionButton.setOnClickListener { }
        }
    }
}
