package com.pellarel.android.presentation.imageviewer.component.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.pellarel.android.persistence.entity.File

/**
 * One page a photo. Reads the list it is given on every call, so the owner changes that list and
 * then calls notifyDataSetChanged.
 */
class ImageViewPagerAdapter(private val context: Context, private val files: List<File>) : PagerAdapter() {

    override fun getCount() = files.size

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        Glide.with(context).load(files[position].contentKey).into(imageView)
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    // Every page is rebuilt on a change, so a deleted photo never stays on screen.
    override fun getItemPosition(`object`: Any) = POSITION_NONE
}
