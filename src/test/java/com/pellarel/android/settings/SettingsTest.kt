package com.pellarel.android.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import org.robolectric.RuntimeEnvironment
import com.pellarel.android.R
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.presentation.settings.SettingsActivity
import com.pellarel.android.presentation.settings.SettingsFragment
import com.pellarel.android.setPin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val preferences get() = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
    private lateinit var activity: SettingsActivity
    private lateinit var fragment: SettingsFragment

    @Before
    fun setUp() {
        setPin("1234")
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.content) as SettingsFragment
    }

    @Test
    fun changedPinUnlocks() {
        fragment.findPreference<Preference>("action_pin_change")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.currentFocus as EditText).setText("98765")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("9876", AuthenticationData(context).userPin)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("PinFragment"))
        activity.onPinSubmit("9876")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("PinFragment"))
    }

    @Test
    fun camouflageAndDigitsMixAreStored() {
        fragment.findPreference<SwitchPreference>("user_camouflage_mode")!!.performClick()
        fragment.findPreference<SwitchPreference>("user_digits_mix")!!.performClick()

        assertTrue(preferences.getBoolean("user_camouflage_mode", false))
        assertTrue(preferences.getBoolean("user_digits_mix", false))
    }

    @Test
    fun fingerprintGoesBackOffWithoutHardware() {
        val fingerprint = fragment.findPreference<SwitchPreference>("user_fingerprint_authenticate")!!
        fingerprint.performClick()

        assertFalse(fingerprint.isChecked)
        assertEquals(context.getString(R.string.alert_fingerprint_not_supported_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun breakInAlertsNeedCameraPermission() {
        val alerts = fragment.findPreference<SwitchPreference>("user_break_in_alerts")!!
        alerts.performClick()
        assertFalse(preferences.getBoolean("user_break_in_alerts", false))

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        alerts.performClick()
        assertTrue(preferences.getBoolean("user_break_in_alerts", false))
    }

    @Test
    fun contactSupportOpensMail() {
        fragment.findPreference<Preference>("action_contact_support")!!.performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:" + context.getString(R.string.support_email), intent.dataString)
    }
}
