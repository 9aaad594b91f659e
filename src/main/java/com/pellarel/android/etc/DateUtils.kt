package com.pellarel.android.etc

import android.content.Context
import android.text.format.DateFormat
import java.util.Date

object DateUtils {

    /**
     * The date and time in the system's formats.
     */
    fun getDateTimeFormat(context: Context, date: Date): String =
        "${DateFormat.getDateFormat(context).format(date)} ${DateFormat.getTimeFormat(context).format(date)}"
}
