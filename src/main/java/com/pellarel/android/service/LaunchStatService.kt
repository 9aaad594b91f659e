/*
 * Keeps launch statistics in private shared preferences: a launch counter plus the times, in whole
 * epoch seconds, of the last launch and the last fullscreen ad view, and reports the seconds
 * elapsed since those times.
 */
package com.pellarel.android.service

import android.content.Context

import java.util.concurrent.TimeUnit

class LaunchStatService(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)

    fun getTotalLaunchCount(): Int =
        preferences.getInt(PREFERENCE_LAUNCH_COUNT_KEY, 0)

    fun getSecondsFromLastFullscreenAdView(): Long {
        val currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        // With no view recorded, the stored 0 makes the result the full epoch seconds; otherwise,
        // with 1000 stored and now at 1300, it returns 300.
        val lastTime = preferences.getLong(PREFERENCE_FULLSCREEN_AD_LAST_VIEW_KEY, 0)
        return currentTime - lastTime
    }

    fun getUptime(): Long {
        val currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        // Measured from the last notifyAppLaunched call, not from process start.
        val lastTime = preferences.getLong(PREFERENCE_LAST_LAUNCH_KEY, 0)
        return currentTime - lastTime
    }

    fun notifyAppLaunched() {
        val launchCount = getTotalLaunchCount()
        preferences.edit().putInt(PREFERENCE_LAUNCH_COUNT_KEY, launchCount + 1).apply()

        val currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        preferences.edit().putLong(PREFERENCE_LAST_LAUNCH_KEY, currentTime).apply()
    }

    fun notifyFullscreenAdViewed() {
        val currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        preferences.edit().putLong(PREFERENCE_FULLSCREEN_AD_LAST_VIEW_KEY, currentTime).apply()
    }

    /**
     * Only the counter and the last launch time are cleared; the ad view time survives.
     */
    fun reset() {
        preferences.edit().remove(PREFERENCE_LAUNCH_COUNT_KEY).apply()
        preferences.edit().remove(PREFERENCE_LAST_LAUNCH_KEY).apply()
    }

    companion object {
        private const val PREFERENCE_KEY = "launchStat"
        private const val PREFERENCE_LAUNCH_COUNT_KEY = "launchCount"
        private const val PREFERENCE_LAST_LAUNCH_KEY = "lastLaunch"
        private const val PREFERENCE_FULLSCREEN_AD_LAST_VIEW_KEY = "fullscreenAdLastView"
    }
}
