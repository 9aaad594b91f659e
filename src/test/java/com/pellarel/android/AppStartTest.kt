/*
 * Robolectric test that boots the app from its launcher intent against a CloudStandIn HTTP server
 * on a free local port. It follows each activity started in turn until one starts nothing more. It
 * then checks that a fresh install ends on OnboardingActivity with no stored PIN. It also writes a
 * PNG of that final screen, with any showing dialog, to the path named by the screenshot system
 * property.
 */
package com.pellarel.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.presentation.onboarding.OnboardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start, as the README's start command runs it: the stand-in cloud on this machine, the
 * launcher activity of the manifest, then each screen it opens; the last one shown is saved as a
 * PNG screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    /**
     * Port 0 lets the OS choose a free port. JUnit creates a new instance for each test, so each
     * test gets its own server.
     */
    private val server = stubs.CloudStandIn.start(0)

    init {
        // Set in the initialiser, so the endpoint is already in place before the launcher activity
        // is built.
        System.setProperty("pinbox.endpoint", "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun freshInstallStartsOnOnboarding() {
        val context = RuntimeEnvironment.getApplication()
        // For a package with no launcher activity this is null. The loop then never runs, and
        // activity!! below fails.
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        while (intent != null) {
            // The intent's component names the class to build. Passing the intent along lets the
            // activity read its extras. setup() drives it through create, start and resume.
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            // An always-true condition just idles the main looper once, so work the activity
            // posted runs before its started intents are read.
            waitFor { true }
            // Takes and removes the next started intent. It is null once the current screen
            // started nothing, which ends the loop.
            intent = shadowOf(activity).nextStartedActivity
        }
        val screen = activity!!

        // Defaults to target/screenshot.png relative to the working directory, made absolute so
        // the printed path is unambiguous.
        val file = File(System.getProperty("screenshot", "target/screenshot.png")).absoluteFile
        screenshot(screen, file)
        println("screen: ${screen.javaClass.simpleName}")
        println("screenshot: $file")

        assertEquals(OnboardingActivity::class.java, screen.javaClass)
        // A fresh AuthenticationData reads the stored values, so null here means no PIN was saved
        // during start-up.
        assertEquals(null, AuthenticationData(context).userPin)
        assertTrue(file.length() > 0)
    }

    /**
     * Draws the activity's window and, over it, the dialog it shows.
     */
    private fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        // The qualifiers give a 360 by 640 dp screen, which at xhdpi's factor of 2 is 720 by 1280
        // pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // A dialog has its own window, outside the activity's decor view, so it is drawn
        // separately and only while still showing.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog: View ->
            canvas.save()
            // Centres the dialog over the window. For example, a 600-pixel-wide dialog on a
            // 720-pixel window moves (720 - 600) / 2 = 60 pixels right. The save and restore calls
            // undo the shift.
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value has no effect. use closes the stream even if
        // compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
