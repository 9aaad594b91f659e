package com.pellarel.android.etc

import android.content.Context
import android.util.Log

/**
 * Events are only written to the local log.
 */
object AnalyticsEventHelper {
    fun trackEvent(context: Context, name: String) {
        Log.i("AnalyticsEvent", "${context.packageName}: $name")
    }
}
