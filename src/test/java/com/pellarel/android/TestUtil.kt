package com.pellarel.android

import android.os.Looper
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import com.pellarel.android.core.AuthenticationData
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper and waits until the condition holds: coroutines, Room and workers answer
 * from other threads.
 */
fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/**
 * Starts WorkManager through its start-up provider, as the device does from the manifest.
 */
fun startWorkManager() {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.pellarel.android.androidx-startup")
}

fun setPin(pin: String) {
    AuthenticationData(RuntimeEnvironment.getApplication()).userPin = pin
}
