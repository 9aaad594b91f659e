/*
 * Checks under Robolectric that the app's small on-device stores keep what they are given. Both
 * LocalCache implementations must round-trip bytes and text and honour remove, RateState flags
 * must persist and clear on reset, and LaunchStatService must count launches and reset. All tests
 * share the application context, so a value written through one instance can be read back through
 * a fresh one.
 */
package com.pellarel.android.core

import com.pellarel.android.core.cache.FSLocalCache
import com.pellarel.android.core.cache.LocalCache
import com.pellarel.android.core.cache.SPLocalCache
import com.pellarel.android.service.LaunchStatService
import com.pellarel.android.service.RateState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StoredStateTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Shared by both cache tests: stores a byte array holding 0 and -1 and a string with a
     * non-ASCII character, then reads each back under its key, so each test starts from two stored
     * entries.
     */
    private fun putAndGet(cache: LocalCache) {
        cache.putBytes("bytes key", byteArrayOf(0, 1, -1, 42))
        cache.putString("text key", "vault ü")
        assertArrayEquals(byteArrayOf(0, 1, -1, 42), cache.getBytes("bytes key"))
        assertEquals("vault ü", cache.getAsString("text key"))
    }

    @Test
    fun fileCacheKeepsBytesAndTextUntilRemoved() {
        val cache = FSLocalCache(context)
        putAndGet(cache)
        cache.remove("text key")
        // The file cache keeps each entry as a file in cacheDir named from hashKey of the key plus
        // .data; remove must delete that file, not only forget the entry.
        assertFalse(File(context.cacheDir, "${cache.hashKey("text key")}.data").exists())
        assertNull(cache.getAsString("text key"))
        assertNull(cache.getBytes("never stored"))
        assertArrayEquals(byteArrayOf(0, 1, -1, 42), cache.getBytes("bytes key"))
        // "???" is "Pz8/" in standard Base64.
        cache.putString("???", "slash")
        // Reading the value back shows that a key whose encoded form holds a slash still maps to a
        // usable file.
        assertEquals("slash", cache.getAsString("???"))
    }

    @Test
    fun preferenceCacheKeepsBytesAndTextUntilRemoved() {
        val cache = SPLocalCache(context)
        putAndGet(cache)
        cache.remove("bytes key")
        assertNull(cache.getBytes("bytes key"))
        // A second SPLocalCache on the same context still sees the text, so the value outlives the
        // instance that wrote it.
        assertEquals("vault ü", SPLocalCache(context).getAsString("text key"))
    }

    @Test
    fun rateStateFlagsAreIndependentAndReset() {
        val state = RateState(context)
        state.userPressYes = true
        // Fresh RateState instances read the stored flag, and setting one flag leaves the other
        // false.
        assertTrue(RateState(context).userPressYes)
        assertFalse(RateState(context).userPressNo)
        state.userPressNo = true
        state.reset()
        assertFalse(state.userPressYes || state.userPressNo)
    }

    @Test
    fun launchStatsCountLaunchesAndResetKeepsAdTimestamp() {
        val stats = LaunchStatService(context)
        val launches = stats.getTotalLaunchCount()
        stats.notifyAppLaunched()
        assertEquals(launches + 1, stats.getTotalLaunchCount())
        assertTrue(stats.getUptime() < 5)

        stats.notifyFullscreenAdViewed()
        // After reset the count is expected to be 0 and uptime above 1,000,000, while the ad view
        // recorded just before survives with under 5 seconds elapsed.
        stats.reset()
        assertEquals(0, stats.getTotalLaunchCount())
        assertTrue(stats.getUptime() > 1_000_000)
        assertTrue(stats.getSecondsFromLastFullscreenAdView() < 5)
    }
}
