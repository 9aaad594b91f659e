/*
 * Pairs the auth View, implemented by AuthActivity, with its Presenter. The presenter is a
 * CoroutineScope for running activation requests, and reports back through View methods.
 */
package com.pellarel.android.presentation.auth

import kotlinx.coroutines.CoroutineScope

class AuthContract {
    interface View : com.pellarel.android.core.vp.View {
        fun showActivationRequestFragment()
        fun showActivationConfirmationFragment(email: String)
        fun showActivationRequestResendAlert()
        fun showEmailPicker()
        fun close()
    }

    /**
     * Subclasses must supply coroutineContext, as CoroutineScope requires.
     */
    abstract class Presenter: com.pellarel.android.core.vp.Presenter<View>(), CoroutineScope {
        abstract fun sendDeviceActivationRequest(deviceUid: String, email: String)
        abstract fun resendDeviceActivationRequest(deviceUid: String, email: String)
        abstract fun activateDevice(deviceUid: String, email: String, activationCode: String)
        abstract fun setPin(pin: String)
    }
}
