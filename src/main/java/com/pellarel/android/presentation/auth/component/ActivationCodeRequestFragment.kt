/*
 * Runs the activation-code step: a title that puts the email in bold, a code input, a resend
 * button and a submit button, each of which shows the loader and then forwards to the host's
 * EventListener. The email must be non-null by the time the view is created, because the title and
 * both callbacks dereference it with !!. It survives recreation through the retained instance or,
 * failing that, the "email" bundle entry. The loader is hidden on every onStart.
 */
package com.pellarel.android.presentation.auth.component

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pellarel.android.R

class ActivationCodeRequestFragment : Fragment(), BaseActivationFragment {

    private var eventListener: EventListener? = null
    var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object, and with it the email field, across configuration changes.
        retainInstance = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("email", email)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The bundle is read only when the field is null, so a value already held by the retained
        // instance wins over the saved one.
        if (savedInstanceState != null && email == null) {
            if (savedInstanceState.containsKey("email")) {
                email = savedInstanceState.getString("email")
            }
        }
        return inflater.inflate(R.layout.fragment_activation_step_activation_code_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Email in title
        val title = SpannableString(getString(R.string.activation_confirm_title, email))
        title.setSpan(StyleSpan(Typeface.BOLD), title.indexOf(email!!), title.indexOf(email!!) + email!!.length, 0)
        requireView().findViewById<TextView>(R.id.title).text = title

        // Resend BTN
        requireView().findViewById<Button>(R.id.resendCode).setOnClickListener {
            showLoader()
            eventListener?.onEmailResendRequest(email!!)
        }

        // Submit BTN
        requireView().findViewById<Button>(R.id.submit).setOnClickListener {
            showLoader()
            // The code is read from the input at click time, so it is never cached.
            eventListener?.onActivationCodeSubmit(email!!, requireView().findViewById<EditText>(R.id.input).text.toString())
        }
        // The keyboard's Next action goes through the same submit click, and returning true
        // consumes it; every other action is left to the default handling.
        requireView().findViewById<EditText>(R.id.input).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                requireView().findViewById<Button>(R.id.submit).callOnClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    override fun onStart() {
        super.onStart()
        hideLoader()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener is set only when the host implements EventListener; otherwise clicks show
        // the loader and forward nothing.
        if (context is EventListener) {
            eventListener = context
        }
    }

    /**
     * requireView throws if this is called while no view exists.
     */
    override fun showLoader() {
        requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
    }

    override fun hideLoader() {
        requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.INVISIBLE
    }

    interface EventListener {
        fun onActivationCodeSubmit(email: String, activationCode: String)
        fun onEmailResendRequest(email: String)
    }
}
