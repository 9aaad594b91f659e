/*
 * Persists two boolean flags in a private SharedPreferences file named rateState, each exposed as
 * a property that reads and writes straight through to storage; reset clears both.
 */
package com.pellarel.android.service

import android.content.Context
import android.content.SharedPreferences

class RateState(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)

    var userPressYes: Boolean
        get() = preferences.getBoolean(PREFERENCE_USER_PRESS_YES_KEY, false)
        set(value) {
            // apply updates the in-memory value at once and writes to disk in the background, so a
            // following get already sees it.
            preferences.edit().putBoolean(PREFERENCE_USER_PRESS_YES_KEY, value).apply()
        }

    var userPressNo: Boolean
        get() = preferences.getBoolean(PREFERENCE_USER_PRESS_NO_KEY, false)
        set(value) {
            preferences.edit().putBoolean(PREFERENCE_USER_PRESS_NO_KEY, value).apply()
        }

    /**
     * Removing the keys rather than writing false makes both getters fall back to their default of
     * false.
     */
    fun reset() {
        preferences.edit().remove(PREFERENCE_USER_PRESS_YES_KEY).apply()
        preferences.edit().remove(PREFERENCE_USER_PRESS_NO_KEY).apply()
    }

    companion object {
        private const val PREFERENCE_KEY = "rateState"
        private const val PREFERENCE_USER_PRESS_YES_KEY = "userPressYes"
        private const val PREFERENCE_USER_PRESS_NO_KEY = "userPressNo"
    }
}
