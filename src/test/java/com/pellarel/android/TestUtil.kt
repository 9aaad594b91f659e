package com.pellarel.android

import android.os.Looper
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.persistence.FileIndexDatabase
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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
 * Starts WorkManager through its start-up provider, as the device does from the manifest. Their
 * instances are static and would outlive the previous test's Application, so they are dropped first.
 */
fun startWorkManager() {
    listOf(WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance",
        AppInitializer::class.java to "sInstance")
        .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.pellarel.android.androidx-startup")
}

/**
 * Makes the file index refuse each change of the given kind ("UPDATE", "DELETE"), as a failing
 * database would.
 */
fun failIndexChanges(event: String) = FileIndexDatabase.getInstance(RuntimeEnvironment.getApplication()).openHelper
    .writableDatabase.execSQL("CREATE TRIGGER refuse_$event BEFORE $event ON files BEGIN SELECT RAISE(ABORT, 'index refused'); END")

fun setPin(pin: String) {
    AuthenticationData(RuntimeEnvironment.getApplication()).userPin = pin
}

/**
 * FileProvider keeps each authority's folders in a static map, which would still point at the
 * previous test's folders.
 */
fun forgetSharePaths() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
