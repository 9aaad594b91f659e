/*
 * Keeps the PIN, the cloud account and the sync flag under separate keys, and each property reads
 * or writes its own key. Writes use apply, so they show up in memory at once and reach disk later.
 */
package com.pellarel.android.core

import android.content.Context

/**
 * The user's security data, kept in the private "authenticationData" preferences and read on each
 * access, so every instance sees the same values.
 */
class AuthenticationData(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, because SharedPreferences treats a null string as a removal.
     */
    var userPin: String?
        get() = preferences.getString(USER_PIN_KEY, null)
        set(value) = preferences.edit().putString(USER_PIN_KEY, value).apply()

    var accessToken: String?
        get() = preferences.getString(ACCESS_TOKEN_KEY, null)
        set(value) = preferences.edit().putString(ACCESS_TOKEN_KEY, value).apply()

    /**
     * contains is checked first because getLong needs a default; without the check, a missing id
     * would read as 0 instead of null.
     */
    var userId: Long?
        get() = if (preferences.contains(USER_ID_KEY)) preferences.getLong(USER_ID_KEY, 0) else null
        set(value) = preferences.edit().apply { if (value == null) remove(USER_ID_KEY) else putLong(USER_ID_KEY, value) }.apply()

    var userEmail: String?
        get() = preferences.getString(USER_EMAIL_KEY, null)
        set(value) = preferences.edit().putString(USER_EMAIL_KEY, value).apply()

    /**
     * Reads false when the flag was never set or was cleared by reset.
     */
    var isSyncEnabled: Boolean
        get() = preferences.getBoolean(SYNC_ENABLED_KEY, false)
        set(value) = preferences.edit().putBoolean(SYNC_ENABLED_KEY, value).apply()

    /**
     * Only the token counts, so a stored userId or email without a token still reads as signed
     * out.
     */
    val isAuthorized: Boolean
        get() = accessToken != null

    /**
     * Signs out of the cloud: the token, user and sync flag go, the PIN stays.
     */
    fun reset() {
        // All four removals go through one editor and are applied together.
        preferences.edit()
            .remove(ACCESS_TOKEN_KEY)
            .remove(USER_ID_KEY)
            .remove(USER_EMAIL_KEY)
            .remove(SYNC_ENABLED_KEY)
            .apply()
    }

    companion object {
        private const val PREFERENCE_KEY = "authenticationData"
        private const val USER_PIN_KEY = "userPin"
        private const val ACCESS_TOKEN_KEY = "accessToken"
        private const val USER_ID_KEY = "userId"
        private const val USER_EMAIL_KEY = "userEmail"
        private const val SYNC_ENABLED_KEY = "isSyncEnabled"
    }
}
