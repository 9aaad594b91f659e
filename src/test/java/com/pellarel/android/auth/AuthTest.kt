/*
 * Robolectric tests of AuthActivity's sign-in flow against a CloudStandIn server: an email step,
 * then a six-digit code step that opens GalleryActivity on success. Standard output is teed into a
 * buffer for each test, so the codes the server prints can be read back with a regex. Helpers find
 * the active step fragment by its tag, type into its input and press submit. Another helper
 * searches the whole window's view tree for an alert text. A PIN is stored before the activity is
 * built.
 */
package com.pellarel.android.auth

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import com.pellarel.android.R
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.presentation.auth.AuthActivity
import com.pellarel.android.presentation.auth.component.ActivationCodeRequestFragment
import com.pellarel.android.presentation.auth.component.EmailRequestFragment
import com.pellarel.android.presentation.gallery.GalleryActivity
import com.pellarel.android.setPin
import com.pellarel.android.waitFor
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.CloudStandIn

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The real stdout, kept to echo captured bytes and to restore in tearDown.
     */
    private val systemOut = System.out
    private val output = ByteArrayOutputStream()
    private lateinit var server: HttpServer
    /**
     * Kept so a test can recreate the activity the way a configuration change does.
     */
    private lateinit var controller: ActivityController<AuthActivity>
    private lateinit var activity: AuthActivity

    @Before
    fun setUp() {
        // The stand-in prints each activation code, as the mail it stands for.
        System.setOut(PrintStream(object : OutputStream() {
            // Each byte goes to the buffer and also to the real stdout, so codes are captured and
            // still appear in the log.
            override fun write(b: Int) {
                output.write(b)
                systemOut.write(b)
            }
        }, true))
        server = CloudStandIn.start(0)
        System.setProperty("pinbox.endpoint", "http://127.0.0.1:" + server.address.port)
        setPin("1234")
        controller = Robolectric.buildActivity(AuthActivity::class.java).setup()
        activity = controller.get()
    }

    @After
    fun tearDown() {
        server.stop(0)
        // System.out is global, so without this restore later tests would keep writing into this
        // test's buffer.
        System.setOut(systemOut)
    }

    private fun codes(email: String) =
        Regex("activation code for ${Regex.escape(email)}: (\\d{6})").findAll(output.toString()).map { it.groupValues[1] }.toList()

    /**
     * !! makes a missing step fragment fail at once instead of yielding null.
     */
    private fun step(): Fragment = activity.supportFragmentManager.findFragmentByTag(AuthActivity.ACTIVE_STEP_FRAGMENT_TAG)!!

    private fun submit(input: String) {
        step().requireView().findViewById<EditText>(R.id.input).setText(input)
        step().requireView().findViewById<Button>(R.id.submit).performClick()
    }

    private fun requestCode(email: String) {
        submit(email)
        // Waits for both the code step and a printed code, because the request's reply arrives
        // asynchronously.
        waitFor { step() is ActivationCodeRequestFragment && codes(email).isNotEmpty() }
    }

    private fun Activity.shows(@StringRes message: Int): Boolean {
        // Depth-first search from the decor view that matches only a TextView whose whole text
        // equals the resolved string. Buttons extend TextView, so their labels count too.
        fun find(view: View): Boolean = (view is TextView && view.text.toString() == getString(message)) ||
                (view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) })
        return find(window.decorView)
    }

    @Test
    fun signsInWithActivationCode() {
        requestCode("signin@example.com")
        // A rotation keeps the code step.
        activity = controller.recreate().get()
        assertTrue(step() is ActivationCodeRequestFragment)
        // last() takes the newest code in case more than one was printed for this address.
        submit(codes("signin@example.com").last())

        // peek leaves the started intent in place. Seeing that GalleryActivity was requested is
        // enough here.
        waitFor { shadowOf(activity).peekNextStartedActivity()?.component?.className == GalleryActivity::class.java.name }
        val authData = AuthenticationData(context)
        assertTrue(authData.isAuthorized)
        assertEquals("signin@example.com", authData.userEmail)
        assertTrue(authData.userId != null)
    }

    @Test
    fun resendsActivationCode() {
        requestCode("resend@example.com")
        // Asks for a second code from the code step. The wait below expects exactly two codes for
        // this address plus the resend-success alert.
        step().requireView().findViewById<Button>(R.id.resendCode).performClick()

        waitFor { codes("resend@example.com").size == 2 && activity.shows(R.string.alert_activation_code_resend_success) }
    }

    @Test
    fun wrongCodeIsRefused() {
        requestCode("wrong@example.com")
        // Picks a code that cannot be the real one: if the real code is 000000 it sends 000001,
        // otherwise 000000.
        submit(if (codes("wrong@example.com").last() == "000000") "000001" else "000000")

        waitFor { activity.shows(R.string.alert_wrong_access_code) }
        assertFalse(AuthenticationData(context).isAuthorized)
    }

    @Test
    fun invalidEmailIsRefusedBeforeAnyRequest() {
        submit("not-an-email")
        // Only the main looper is run, since a refused email is expected to raise its alert with
        // no server round trip.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.shows(R.string.alert_incorrect_email))
        assertTrue(step() is EmailRequestFragment)
        // No "activation code for" line in the captured output shows the server printed no code.
        assertFalse(output.toString().contains("activation code for"))
    }
}
