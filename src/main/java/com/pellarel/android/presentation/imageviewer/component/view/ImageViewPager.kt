/*
 * Plain ViewPager subclass with the two-argument constructor that XML layout inflation uses.
 */
package com.pellarel.android.presentation.imageviewer.component.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class ImageViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
