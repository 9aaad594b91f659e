package com.pellarel.android.core.util

import android.util.Log
import com.pellarel.android.service.entity.User

object LogUtil {
    private const val LOG_TAG = "Pellarel"

    private var userContext: String? = null

    fun logError(throwable: Throwable) {
        Log.e(LOG_TAG, "error (user: $userContext)", throwable)
    }

    /**
     * Later errors are logged with this user's id and email.
     */
    fun initUserContext(user: User) {
        userContext = "#${user.id} ${user.email}"
    }
}
