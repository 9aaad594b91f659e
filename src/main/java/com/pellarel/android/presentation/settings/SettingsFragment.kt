/*
 * Shows the preferences XML and reacts to clicks on chosen keys. onAttach gets the fingerprint
 * manager and injects authenticationData, so both are ready before onCreate wires the click
 * listeners. onPreferenceClick checks the hardware or permission behind the fingerprint and
 * break-in switches and turns them back off when unavailable. It also opens a PIN dialog or starts
 * a mail activity. The shared-preference listener is registered only between onResume and onPause.
 */
package com.pellarel.android.presentation.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import android.widget.Toast
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.pellarel.android.R
import com.pellarel.android.component.dialog.InputDialog
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.core.extension.getApp
import com.pellarel.android.core.extension.showMessage
import com.pellarel.android.core.extension.withBiometricPermission
import com.pellarel.android.core.extension.withCameraPermission
import com.pellarel.android.core.util.LogUtil
import com.pellarel.android.etc.IntentHelpers
import javax.inject.Inject

class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private lateinit var fingerprintManager: FingerprintManagerCompat

    /**
     * Set by the app component injection in onAttach; the PIN dialog writes the new PIN through
     * it.
     */
    @Inject lateinit var authenticationData: AuthenticationData

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        fingerprintManager = FingerprintManagerCompat.from(context)
        requireActivity().getApp().appComponent.inject(this)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so changes are only heard while the fragment is visible; if
        // sharedPreferences is null, nothing is registered.
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys missing from the XML are skipped by the safe call. Clicks on user_camouflage_mode
        // and user_digits_mix fall to the else branch and return false.
        findPreference<Preference>("action_pin_change")?.onPreferenceClickListener = this
        findPreference<Preference>("user_camouflage_mode")?.onPreferenceClickListener = this
        findPreference<Preference>("user_digits_mix")?.onPreferenceClickListener = this
        findPreference<Preference>("user_fingerprint_authenticate")?.onPreferenceClickListener = this
        findPreference<Preference>("user_break_in_alerts")?.onPreferenceClickListener = this
        findPreference<Preference>("action_contact_support")?.onPreferenceClickListener = this
    }

    private fun showPinChangeFragment() {
        InputDialog().apply {
            titleResource = R.string.pin_request_title
            positiveButtonTitleResource = R.string.change
            inputType = InputType.TYPE_CLASS_NUMBER
            // Numeric input capped at four characters; the confirmed text goes straight to
            // authenticationData.userPin.
            maxLength = 4
            onPositiveButtonClick = {
                authenticationData.userPin = it
                showMessage(R.string.alert_pin_changed)
            }
        }.show(childFragmentManager, null)
    }

    /**
     * The switch has already toggled before this listener runs, so isChecked is the new state.
     * Returning true stops further click handling.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "user_fingerprint_authenticate" -> {
                if ((preference as SwitchPreference).isChecked) {
                    // The callback is empty, so the checks below do not depend on it.
                    activity?.withBiometricPermission {}
                    try {
                        // With no sensor, the switch goes back off with a toast. With a sensor but
                        // no enrolled fingerprint, the same happens with another message. Only
                        // when both checks pass does it stay on.
                        if (!fingerprintManager.isHardwareDetected) {
                            preference.isChecked = false
                            Toast.makeText(context,
                                    getString(R.string.alert_fingerprint_not_supported_error),
                                    Toast.LENGTH_LONG).show()
                            return true
                        } else {
                            if (!fingerprintManager.hasEnrolledFingerprints()) {
                                preference.isChecked = false
                                Toast.makeText(context,
                                        getString(R.string.alert_fingerprint_not_enrolled_error),
                                        Toast.LENGTH_LONG).show()
                                return true
                            } else {
                                return false
                            }
                        }
                    } catch (ex: Exception) {
                        // A SecurityException from the fingerprint calls is not logged, and in
                        // every exception case the switch stays on.
                        if (ex !is SecurityException) { LogUtil.logError(ex) }
                        return false
                    }
                } else return false
            }
            "action_pin_change" -> {
                showPinChangeFragment()
            }
            "user_break_in_alerts" -> {
                if ((preference as SwitchPreference).isChecked) {
                    var permissionRequested = false
                    // permissionRequested is read right after this call, so it is true only if the
                    // callback ran before withCameraPermission returned; otherwise the switch is
                    // reset to off.
                    activity?.withCameraPermission {
                        permissionRequested = true
                    }
                    if (!permissionRequested) preference.isChecked = false
                    return true
                } else return false
            }
            "action_contact_support" -> {
                activity?.let { IntentHelpers.startMailToActivity(it) }
            }
            else -> return false
        }
        return false
    }

    /**
     * The body is empty, so changes heard here are ignored.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String) {

    }


}
