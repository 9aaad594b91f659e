/*
 * Runs the email-entry step: the submit button shows the loader, checks the input with the commons
 * EmailValidator, and either forwards the address to the host's EventListener or shows an error
 * and hides the loader again. Focus on the input and the keyboard's Next action are also routed to
 * the host, the latter through the same submit click. The host can prefill the field with
 * setEmail, but only while the view exists. The instance is retained across configuration changes,
 * and the loader is reset to hidden on each onStart.
 */
package com.pellarel.android.presentation.auth.component

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.pellarel.android.R
import com.pellarel.android.core.extension.showMessage
import org.apache.commons.validator.routines.EmailValidator

class EmailRequestFragment : Fragment(), BaseActivationFragment {

    private var eventListener: EventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the same fragment object across configuration changes.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_activation_step_email_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Submit BTN
        requireView().findViewById<Button>(R.id.submit).setOnClickListener {
            showLoader()
            // The loader is shown before validation, so an invalid address has to hide it again,
            // while a valid one leaves it visible for the listener.
            if (EmailValidator.getInstance().isValid(requireView().findViewById<EditText>(R.id.input).text.toString())) {
                eventListener?.onEmailSubmit(requireView().findViewById<EditText>(R.id.input).text.toString())
            } else {
                showMessage(R.string.alert_incorrect_email)
                hideLoader()
            }
        }

        requireView().findViewById<EditText>(R.id.input).apply {
            // Only gaining focus notifies the listener; losing focus does nothing.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    eventListener?.onEmailFieldFocus()
                }
            }
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Next goes through the submit click so it gets the same validation.
                    requireView().findViewById<Button>(R.id.submit).callOnClick()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Without an EventListener host, a valid submit leaves the loader shown with nobody
        // notified.
        if (context is EventListener) {
            eventListener = context
        }
    }

    override fun onStart() {
        super.onStart()
        hideLoader()
    }

    override fun showLoader() {
        requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
    }

    override fun hideLoader() {
        requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.INVISIBLE
    }

    /**
     * Uses requireView, so this throws if called before onCreateView or after the view is
     * destroyed.
     */
    fun setEmail(email: String) {
        requireView().findViewById<EditText>(R.id.input).setText(email)
    }

    interface EventListener {
        fun onEmailFieldFocus()
        fun onEmailSubmit(email: String)
    }
}
