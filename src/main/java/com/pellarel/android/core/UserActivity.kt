/*
 * Base screen for content behind the user's PIN. On each start it sends users who have no PIN to
 * onboarding. When the app comes back from the background, it lays a PIN screen over the content,
 * set up from the package's preferences file. The hasRequestCode flag is set in onActivityResult
 * and read and cleared in onStart, and skipAuth can also hold the lock back. The PIN screen
 * reports through onPinSubmit and onFingerprintAuthenticated, and both remove it on success.
 */
package com.pellarel.android.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.MenuItem
import android.view.ViewGroup
import com.pellarel.android.R
import com.pellarel.android.component.dialog.SetPinProposeDialog
import com.pellarel.android.core.extension.getApp
import com.pellarel.android.core.extension.getAuthData
import com.pellarel.android.core.extension.onPermissionsResult
import com.pellarel.android.core.extension.removeFragment
import com.pellarel.android.core.extension.showDialog
import com.pellarel.android.core.extension.showFragment
import com.pellarel.android.core.extension.showMessage
import com.pellarel.android.etc.CameraUtils
import com.pellarel.android.etc.IntentHelpers
import com.pellarel.android.presentation.onboarding.OnboardingActivity
import com.pellarel.android.presentation.pinpad.PinFragment

abstract class UserActivity : BaseActivity(), PinFragment.EventListener {

    /**
     * Set by onActivityResult and cleared at the end of each onStart, so it holds back the PIN
     * screen for at most one start.
     */
    private var hasRequestCode = false
    /**
     * When true, onStart never shows the PIN screen, whatever the background state.
     */
    var skipAuth = false

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        hasRequestCode = true
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onPermissionsResult(requestCode, grantResults)

        // Any single denial shows the prompt, and its grant action opens the app's settings page;
        // an empty grantResults array shows nothing.
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
            showMessage(R.string.alert_insufficient_permissions, R.string.grant) {
                IntentHelpers.startAppSettingsActivity(this)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        with(this) {
            // Without a stored PIN the user goes to onboarding, and the second check below then
            // shows no PIN screen.
            if (getAuthData().userPin == null) {
                OnboardingActivity.start(this)
            }

            if (getAuthData().userPin != null) {
                // The lock needs all three: the app was in the background, no activity result
                // arrived, and skipAuth is false.
                if (getApp().wasInBackground && !hasRequestCode && !skipAuth) {
                    // Each option reads false when its key is missing from the preferences file.
                    showFragment(
                        PinFragment.newInstance(
                            isCamouflageMode = getSharedPreferences(
                                "${packageName}_preferences",
                                Context.MODE_PRIVATE
                            ).getBoolean("user_camouflage_mode", false),
                            isDigitsMix = getSharedPreferences(
                                "${packageName}_preferences",
                                Context.MODE_PRIVATE
                            ).getBoolean("user_digits_mix", false),
                            isFingerprint = getSharedPreferences(
                                "${packageName}_preferences",
                                Context.MODE_PRIVATE
                            ).getBoolean("user_fingerprint_authenticate", false)
                        )
                    )
                }
            }
            // Cleared even when no PIN screen was shown, so a result affects only this start.
            hasRequestCode = false
        }
    }

    /**
     * With no stored PIN, the first submission becomes the PIN. Otherwise a match unlocks and
     * anything else is a wrong PIN; e.g. with stored "1234", "1234" removes the PIN screen and
     * "0000" shows the alert.
     */
    override fun onPinSubmit(pin: String) {
        with(this) {
            if (getAuthData().userPin == null) {
                getAuthData().userPin = pin
                removeFragment(PinFragment::class.java.simpleName)
                return
            }

            if (getAuthData().userPin == pin) {
                removeFragment(PinFragment::class.java.simpleName)
                return
            }

            // Without a fragment under the tag "PinFragment", a wrong PIN shows no alert, takes no
            // photo and leaves the counter unchanged.
            val fragment = getPinFragment() ?: return

            fragment.showWrongPinAlert()
            // Photo and counter only when the user enabled break-in alerts and a front camera took
            // the photo. The counter goes up by one per wrong PIN, e.g. 2 becomes 3.
            getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)
                .takeIf { it.getBoolean("user_break_in_alerts", false) && CameraUtils.takeBreakInPhoto(fragment.view as ViewGroup) }
                ?.let {
                    getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)
                        .edit()
                        .putInt(
                            "break_in_alerts_count",
                            getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)
                                .getInt("break_in_alerts_count", 0).inc()
                        )
                        .apply()
                }
        }
    }

    /**
     * A recognised finger unlocks as the right PIN does.
     */
    override fun onFingerprintAuthenticated() {
        removeFragment(PinFragment::class.java.simpleName)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation closes this activity, yet the item still goes to super, whose result is
        // returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showPinSetupAlert() {
        showDialog(SetPinProposeDialog())
    }

    /**
     * The nullable cast gives null when no fragment has that tag.
     */
    private fun getPinFragment() = supportFragmentManager.findFragmentByTag("PinFragment") as PinFragment?
}
