/*
 * Runs a device activation flow. It asks the API service to send or resend an activation request
 * for a device UID and email, then trades the activation code for an access token and the user's
 * details. These are stored in the shared authentication data. Each request is a coroutine on the
 * main dispatcher under one parent job, and it reports success or failure to the view.
 */
package com.pellarel.android.presentation.auth

import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.core.util.LogUtil
import com.pellarel.android.service.PinboxApiService
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext

class AuthPresenter @Inject constructor(
        private val sharedApiService: PinboxApiService,
        private val authenticationData: AuthenticationData
) : AuthContract.Presenter() {
    /**
     * Parent of every request this presenter launches, so one cancel in onViewDetached stops all
     * of them.
     */
    private val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    override fun onViewAttached(view: AuthContract.View) {

    }

    override fun onViewDetached() {
        // The view is gone for good (BaseActivityView detaches in onDestroy): drop its requests.
        job.cancel()
    }

    override fun resendDeviceActivationRequest(deviceUid: String, email: String) {
        // The view is read once before launching. If it is null, no request is sent. Detaching the
        // view cancels the request.
        val view = view ?: return

        launch {
            try {
                // Language code of the device locale, such as "en", passed to the service with
                // each request.
                val lang = Locale.getDefault().language
                sharedApiService.resendActivationRequest(deviceUid, email, lang)
                view.showActivationRequestResendAlert()
            } catch (e: Exception) {
                view.viewError(e)
            }
        }
    }

    override fun sendDeviceActivationRequest(deviceUid: String, email: String) {
        val view = view ?: return

        launch {
            try {
                val lang = Locale.getDefault().language
                sharedApiService.activationRequest(deviceUid, email, lang)
                // On success the view moves to the confirmation step, keeping the same email.
                view.showActivationConfirmationFragment(email)
            } catch (e: Exception) {
                view.viewError(e)
            }
        }
    }

    override fun activateDevice(deviceUid: String, email: String, activationCode: String) {
        val view = view ?: return

        launch {
            try {
                val lang = Locale.getDefault().language
                val data = sharedApiService.activate(deviceUid, email, activationCode, lang)
                // The token is stored before getUser runs; if getUser throws, the new token stays
                // set while user id and email keep their previous values.
                authenticationData.accessToken = data.accessToken

                val user = sharedApiService.getUser(data.userId)
                authenticationData.userId = user.id
                authenticationData.userEmail = user.email

                LogUtil.initUserContext(user)

                // Reached only after the token, user id and email are stored and the log user
                // context is set.
                view.close()
            } catch (e: Exception) {
                view.viewError(e)
            }
        }
    }

    override fun setPin(pin: String) {
        // Stored as given, with no check and no service call.
        authenticationData.userPin = pin
    }
}
