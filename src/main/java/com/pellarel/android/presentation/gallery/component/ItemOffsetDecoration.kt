/*
 * RecyclerView decoration that adds spacing around gallery grid cells. It applies only to photo
 * and image-picker views, and it reads both spacing sizes from dimension resources on every call;
 * other views keep what the superclass set.
 */
package com.pellarel.android.presentation.gallery.component

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellarel.android.R
import com.pellarel.android.component.fragment.imagepicker.view.ImagePickerImageView
import com.pellarel.android.presentation.gallery.component.view.ListItemPhotoView

class ItemOffsetDecoration(val context: Context, private val gridColumnsCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val offset = context.resources.getDimensionPixelSize(R.dimen.gallery_grid_offset)
        val imageMargin = context.resources.getDimensionPixelSize(R.dimen.gallery_grid_image_margin)

        if (view is ListItemPhotoView || view is ImagePickerImageView) {

            val gridIndex = when {
                view is ListItemPhotoView -> view.gridIndex
                view is ImagePickerImageView -> view.gridIndex
                else -> 0
            }

            // The left side gets imageMargin when gridIndex % columns is 1, and the right side
            // gets it when the result is 0. With 3 columns, index 1 gets imageMargin on the left,
            // index 3 gets it on the right, and index 2 gets offset on both sides.
            outRect.set(
                if (gridIndex % gridColumnsCount == 1) imageMargin else offset,
                offset,
                if (gridIndex % gridColumnsCount == 0) imageMargin else offset,
                offset
            )
        }
    }

}
