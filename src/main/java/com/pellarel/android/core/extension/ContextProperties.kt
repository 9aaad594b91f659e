package com.pellarel.android.core.extension

import android.content.Context
import com.pellarel.android.Application
import com.pellarel.android.core.AuthenticationData

// Kept apart from getApp() and getAuthData(): in one file their JVM names would clash.
val Context.app: Application
    get() = getApp()

val Context.authData: AuthenticationData
    get() = getAuthData()
