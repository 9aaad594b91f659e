/*
 * Drives the PIN lock end to end through GalleryActivity and OnboardingActivity under Robolectric.
 * It covers first-run PIN creation, wrong and right PIN entry with a break-in photo, the
 * calculator camouflage, shuffled digits and fingerprint unlock. Each test sets its options in the
 * default preferences file before the gallery starts. lockedGallery then stores PIN 1234 and
 * reports the UI hidden, so the gallery comes up behind the prompt. The helpers find the prompt by
 * its fragment tag and press keys by view tag, idling the main looper after each step so fragment
 * transactions and posted work run.
 */
package com.pellarel.android.pinpad

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.pellarel.android.Application
import com.pellarel.android.R
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.etc.FileUtils
import com.pellarel.android.presentation.gallery.GalleryActivity
import com.pellarel.android.presentation.onboarding.OnboardingActivity
import com.pellarel.android.presentation.pinpad.PinFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class PinLockTest {
    private val app: Application = RuntimeEnvironment.getApplication() as Application
    /**
     * This is a getter, so every use reopens the same default preferences file that the app reads.
     */
    private val preferences get() = app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * showFragment tags fragments with the class's simple name, so this returns null once the
     * prompt has been removed.
     */
    private fun GalleryActivity.pinFragment() = supportFragmentManager.findFragmentByTag("PinFragment") as PinFragment?

    private fun PinFragment.press(vararg tags: String) = tags.forEach {
        // Keys are found by a view tag equal to their digit, not by position, so presses still hit
        // the right digit after a shuffle.
        requireView().findViewWithTag<View>(it).performClick()
        idle()
    }

    /** The gallery as it starts after the app was in the background, with PIN 1234. */
    private fun lockedGallery(): GalleryActivity {
        AuthenticationData(app).userPin = "1234"
        // The tests rely on this hidden-UI report to make the next gallery start show the unlock
        // prompt.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        return Robolectric.buildActivity(GalleryActivity::class.java).setup().get().also { idle() }
    }

    @Test
    fun firstStartSetsPinAndReturnsToGallery() {
        val galleryController = Robolectric.buildActivity(GalleryActivity::class.java).setup()
        // With no PIN stored yet, the gallery starts onboarding instead of showing a prompt.
        val onboardingIntent = shadowOf(galleryController.get()).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboardingIntent.component!!.className)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val prompt = onboarding.supportFragmentManager.findFragmentByTag("PinFragment") as PinFragment
        assertEquals(app.getString(R.string.pin_create_title), prompt.requireView().findViewById<TextView>(R.id.title).text)
        // With no PIN yet, this first submission becomes the PIN, and onboarding finishes.
        prompt.press("5", "8", "0", "2")

        assertEquals("5802", AuthenticationData(app).userPin)
        assertTrue(onboarding.isFinishing)
        // Returning to the gallery right after setting the PIN shows no prompt and starts no other
        // screen.
        val back = galleryController.pause().stop().restart().resume().get()
        idle()
        assertNull(back.pinFragment())
        assertNull(shadowOf(back).nextStartedActivity)
    }

    @Test
    fun wrongPinTakesBreakInPhotoAndRightPinUnlocks() {
        preferences.edit().putBoolean("user_break_in_alerts", true).apply()
        // Front camera id 0 lets takeBreakInPhoto find a camera, so a photo is taken.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val gallery = lockedGallery()
        val prompt = gallery.pinFragment()!!

        prompt.press("1", "1", "1", "1")
        assertNotNull(gallery.pinFragment())
        // One wrong entry raises the count to 1 and leaves a single photo named with 13 digits,
        // the length of the current epoch millis.
        assertEquals(1, preferences.getInt("break_in_alerts_count", 0))
        assertTrue(FileUtils.listAlertFiles(app).single().name.matches(Regex("\\d{13}\\.jpg")))
        // The shake ends by clearing the input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("", prompt.requireView().findViewById<TextView>(R.id.input_pin).text.toString())

        prompt.press("1", "2", "3", "4")
        assertNull(gallery.pinFragment())
    }

    @Test
    fun camouflageCalculatorComputesAndTakesPin() {
        preferences.edit().putBoolean("user_camouflage_mode", true).apply()
        val gallery = lockedGallery()
        val view = gallery.pinFragment()!!.requireView()
        val keys = mapOf(
            '0' to R.id.buttonZero, '1' to R.id.buttonOne, '2' to R.id.buttonTwo, '3' to R.id.buttonThree,
            '4' to R.id.buttonFour, '5' to R.id.buttonFive, '6' to R.id.buttonSix, '7' to R.id.buttonSeven,
            '8' to R.id.buttonEight, '9' to R.id.buttonNine, '+' to R.id.buttonPlus, '-' to R.id.buttonMinus,
            '*' to R.id.buttonMultiply, '/' to R.id.buttonDivide, '.' to R.id.buttonDot, '=' to R.id.buttonEqual,
            'C' to R.id.buttonClean
        )
        fun type(input: String): String {
            input.forEach {
                view.findViewById<View>(keys.getValue(it)).performClick()
                idle()
            }
            return view.findViewById<TextView>(R.id.textViewPin).text.toString()
        }

        // The result 18 shows that multiplication binds first; working left to right would give
        // 30.
        assertEquals("18", type("12+3*2="))
        assertEquals("3.5", type("C7/2="))
        // Division by zero shows 0, as does an operator left without a right-hand operand on the
        // next line.
        assertEquals("0", type("C5/0="))
        assertEquals("0", type("C2+="))
        assertNotNull(gallery.pinFragment())
        // Typing the PIN's digits on the calculator unlocks without any "=".
        type("C1234")
        assertNull(gallery.pinFragment())
    }

    @Test
    fun digitsMixShufflesKeys() {
        preferences.edit().putBoolean("user_digits_mix", true).apply()
        val gallery = lockedGallery()
        val prompt = gallery.pinFragment()!!
        // The keypad grid is the clear key's parent, and every other child is read as a digit
        // button.
        val grid = prompt.requireView().findViewById<View>(R.id.num_pad_clear).parent as ViewGroup
        val labels = grid.children.filter { it.id != R.id.num_pad_clear }.map { (it as Button).text.toString() }.toList()

        // Each digit appears exactly once; the next check only requires an order other than 9 down
        // to 0.
        assertEquals((0..9).map { it.toString() }, labels.sorted())
        assertNotEquals((9 downTo 0).map { it.toString() }, labels)
        prompt.press("1", "2", "3", "4")
        assertNull(gallery.pinFragment())
    }

    @Test
    fun fingerprintUnlocksWhileThePromptShows() {
        preferences.edit().putBoolean("user_fingerprint_authenticate", true).apply()
        // Reported hardware and one enrolled fingerprint let FingerprintManagerCompat start
        // listening when the prompt resumes.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        val gallery = lockedGallery()
        assertNotNull(gallery.pinFragment())

        // A successful match reaches the host through onFingerprintAuthenticated, and the prompt
        // is removed.
        fingerprints.authenticationSucceeds()
        idle()
        assertNull(gallery.pinFragment())
        // The prompt is gone, and nothing listens any more.
        assertThrows(IllegalStateException::class.java) { fingerprints.authenticationSucceeds() }
    }
}
