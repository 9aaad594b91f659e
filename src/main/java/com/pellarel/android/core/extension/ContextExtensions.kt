/*
 * Shortcuts from any Context to the app's Application and its shared AuthenticationData.
 */
package com.pellarel.android.core.extension

import android.content.Context
import com.pellarel.android.Application
import com.pellarel.android.core.AuthenticationData

/**
 * The cast throws ClassCastException if the application context is not this Application class.
 */
fun Context.getApp(): Application = applicationContext as Application

/**
 * The Application's common AuthenticationData.
 */
fun Context.getAuthData(): AuthenticationData = Application.authData
