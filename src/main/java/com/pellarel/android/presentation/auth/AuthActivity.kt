/*
 * Runs device activation as two fragment steps, email entry then activation code, swapped in one
 * container under a shared tag. Fragment callbacks hide the keyboard and pass the device UID and
 * input to the presenter. The presenter answers through the View methods to advance the step, show
 * alerts or errors, or open the gallery. The account picker uses request code 884, and its result
 * fills the email field only if the email step is still shown.
 */
package com.pellarel.android.presentation.auth

import android.accounts.AccountManager
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentTransaction

import com.google.android.gms.common.AccountPicker
import com.pellarel.android.R
import com.pellarel.android.core.exception.WrongAccessCodeException
import com.pellarel.android.core.extension.app
import com.pellarel.android.core.extension.handleError
import com.pellarel.android.core.extension.showMessage
import com.pellarel.android.core.vp.BaseActivityView
import com.pellarel.android.etc.AnalyticsEventHelper
import com.pellarel.android.etc.DeviceHelpers
import com.pellarel.android.etc.InputUtils
import com.pellarel.android.presentation.auth.component.ActivationCodeRequestFragment
import com.pellarel.android.presentation.auth.component.BaseActivationFragment
import com.pellarel.android.presentation.auth.component.EmailRequestFragment
import com.pellarel.android.presentation.gallery.GalleryActivity

import javax.inject.Inject

class AuthActivity : BaseActivityView<AuthContract.View, AuthContract.Presenter>(), AuthContract.View, EmailRequestFragment.EventListener, ActivationCodeRequestFragment.EventListener {

    @Inject
    override lateinit var presenter: AuthContract.Presenter


    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is lateinit and setView reads it below, so injection has to happen before
        // that call.
        app.appComponent.createAuthComponent().inject(this)

        super.onCreate(savedInstanceState)
        presenter.setView(this)

        skipAuth = true

        setContentView(R.layout.activity_auth)
        // A recreated activity gets its steps and back stack back from the fragment manager.
        if (savedInstanceState == null) showActivationRequestFragment()

        AnalyticsEventHelper.trackEvent(this, "sign_up_launch")
    }

    /**
     * There is no back stack entry, so the email step is the root and back from it leaves the
     * activity.
     */
    override fun showActivationRequestFragment() {
        preparedFragmentTransaction
                .replace(R.id.activation_steps_container, EmailRequestFragment(), ACTIVE_STEP_FRAGMENT_TAG)
                .commitAllowingStateLoss()
    }

    /**
     * Added to the back stack so back returns to the email step. It reuses the same tag, so
     * activeStepFragment always finds the current step. commitAllowingStateLoss commits even after
     * state is saved, at the cost of losing this change if the activity is restored.
     */
    override fun showActivationConfirmationFragment(email: String) {
        preparedFragmentTransaction
                .addToBackStack(null)
                .replace(R.id.activation_steps_container, ActivationCodeRequestFragment().apply {this.email = email}, ACTIVE_STEP_FRAGMENT_TAG)
                .commitAllowingStateLoss()
    }

    override fun showActivationRequestResendAlert() {
        activeStepFragment?.hideLoader()
        showMessage(R.string.alert_activation_code_resend_success)
    }

    /**
     * The account type limits the choice to Google accounts. A device without a picker activity
     * does nothing, because ActivityNotFoundException is swallowed.
     */
    override fun showEmailPicker() {
        val intent = AccountPicker.newChooseAccountIntent(
                null, null, arrayOf("com.google"), false, null, null, null, null)

        try {
            startActivityForResult(intent, 884)
        } catch (ex: ActivityNotFoundException) { }
    }

    /**
     * On the code step this pops back to the email step; with an empty back stack the default
     * handling runs.
     */
    override fun onBackPressed() {
        if (!this.supportFragmentManager.popBackStackImmediate()) {
            super.onBackPressed()
        }
    }

    /**
     * Returns null when no step is attached. A fragment under this tag that is not a
     * BaseActivationFragment would throw ClassCastException.
     */
    private val activeStepFragment: BaseActivationFragment?
        get() = this.supportFragmentManager.findFragmentByTag(ACTIVE_STEP_FRAGMENT_TAG) as BaseActivationFragment?

    private val preparedFragmentTransaction: FragmentTransaction
        get() {
            // The four animations are enter and exit for forward steps, then popEnter and popExit
            // for back navigation.
            return this.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.enter_from_right, R.anim.exit_to_left,
                            R.anim.enter_from_left, R.anim.exit_to_right
                    )
        }

    override fun close() {
        GalleryActivity.start(this)
    }

    /**
     * The loader is hidden in both branches so the step becomes usable again after any failure.
     */
    override fun viewError(exception: Throwable, message: String?) {
        when (exception) {
            is WrongAccessCodeException -> viewMessage(R.string.alert_wrong_access_code)
            else -> handleError(exception)
        }
        activeStepFragment?.hideLoader()
    }

    override fun onEmailSubmit(email: String) {
        InputUtils.hideKeyboard(this)
        presenter.sendDeviceActivationRequest(DeviceHelpers.getDeviceUID(this), email)
    }

    /**
     * Other exceptions from starting the picker are reported through handleError; only
     * ActivityNotFoundException is silently ignored.
     */
    override fun onEmailFieldFocus() {
        try {
            showEmailPicker()
        } catch (exception: Exception) {
            handleError(exception)
        }
    }

    override fun onActivationCodeSubmit(email: String, activationCode: String) {
        InputUtils.hideKeyboard(this)
        presenter.activateDevice(DeviceHelpers.getDeviceUID(this), email, activationCode)
    }

    override fun onEmailResendRequest(email: String) {
        InputUtils.hideKeyboard(this)
        presenter.resendDeviceActivationRequest(DeviceHelpers.getDeviceUID(this), email)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 884 must match the code used in showEmailPicker. Cancelled results and results arriving
        // once the code step is active are dropped.
        if (data != null && requestCode == 884 && resultCode == Activity.RESULT_OK) {
            activeStepFragment?.let {
                if (it is EmailRequestFragment) {
                    val accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                    accountName?.let { name -> it.setEmail(name) }
                }
            }
        }
    }

    companion object {
        const val ACTIVE_STEP_FRAGMENT_TAG = "activeStepFragment"

        /**
         * Launched without flags, so it opens on top of the caller's task.
         */
        fun start(context: Context) {
            val intent = Intent(context, AuthActivity::class.java)
            context.startActivity(intent)
        }
    }
}
