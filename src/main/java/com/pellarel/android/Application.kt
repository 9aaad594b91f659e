/*
 * Sets up process-wide state at startup and tracks whether the app's UI has gone to the
 * background. onCreate fills the companion authData, marks the app as backgrounded, registers
 * itself for activity lifecycle callbacks, starts the ads SDK and reports the launch. After that,
 * onTrimMemory with TRIM_MEMORY_UI_HIDDEN sets wasInBackground and the next onActivityResumed
 * clears it.
 */
package com.pellarel.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDex
import com.google.android.gms.ads.MobileAds
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.core.di.component.AppComponent
import com.pellarel.android.core.di.component.DaggerAppComponent
import com.pellarel.android.core.di.module.AppModule
import com.pellarel.android.service.LaunchStatService

/**
 * Main application class.
 */
class Application : android.app.Application(), android.app.Application.ActivityLifecycleCallbacks {

    /**
     * True from onCreate until the first activity resumes, and true again from when the UI is
     * hidden until the next resume.
     */
    var wasInBackground = false

    /**
     * Taken from the Dagger component on first read, so reading it builds appComponent if that has
     * not happened yet.
     */
    val authenticationData by lazy { appComponent.authenticationData }

    val appComponent: AppComponent by lazy {
        DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .build()
    }

    companion object {
        lateinit var authData: AuthenticationData
    }

    override fun onCreate() {
        super.onCreate()

        // Common data accessors.
        authData = AuthenticationData(this)

        // Setup app state stuff.
        wasInBackground = true
        // Registered after the flag is set, so the first onActivityResumed sees true and clears
        // it.
        registerActivityLifecycleCallbacks(this)

        // Init ads.
        MobileAds.initialize(this)

        // Launch stat service.
        LaunchStatService(this).notifyAppLaunched()
    }

    override fun onActivityResumed(activity: Activity) {
        if (wasInBackground) {
            wasInBackground = false
        }
    }

    override fun onTrimMemory(level: Int) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            wasInBackground = true
        }

        super.onTrimMemory(level)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs here so that MultiDex is installed before onCreate.
        MultiDex.install(this)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
}
