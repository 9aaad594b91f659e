/*
 * A grid cell that shows one media thumbnail, which Glide loads from its URI, with a mark while
 * the item is selected; it measures itself as a square from the column width.
 */
package com.pellarel.android.component.fragment.imagepicker.view

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.pellarel.android.R
import kotlinx.android.synthetic.main.view_image_picker_image.view.*

class ImagePickerImageView(context: Context, var gridIndex: Int = 0) : FrameLayout(context) {

    init {
        // Inflates the cell layout into this FrameLayout, which supplies the thumbnail and
        // selectedMark views used by setImage.
        inflate(context, R.layout.view_image_picker_image, this)
        // Fills its grid column.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setImage(uri: Uri, isSelected: Boolean) {
        selectedMark.visibility = if (isSelected) View.VISIBLE else View.GONE
        Glide.with(this).load(uri).into(thumbnail)
    }

    // Square cells: the height follows the column width.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
