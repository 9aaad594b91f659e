/*
 * Shows one break-in event: setFile labels it with a date taken from the file's name and loads the
 * file itself into the image.
 */
package com.pellarel.android.presentation.breakintalerts.component.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pellarel.android.R
import com.pellarel.android.etc.DateUtils
import java.io.File
import java.util.Date

internal class BreakInEventView(context: Context) : FrameLayout(context) {
    init {
        FrameLayout.inflate(context, R.layout.view_event, this)
    }

    fun setFile(file: File) {
        // The name without extension must be epoch milliseconds, such as 1500000000000.jpg; any
        // other name makes toLong throw NumberFormatException.
        findViewById<TextView>(R.id.date).text = DateUtils.getDateTimeFormat(context, Date(file.nameWithoutExtension.toLong()))
        Glide.with(this)
                .load(file)
                .into(findViewById<ImageView>(R.id.image))
    }
}
