package com.pellarel.android.presentation.pinpad

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.pellarel.android.R
import com.pellarel.android.presentation.pinpad.component.CalcNumpadView
import com.pellarel.android.presentation.pinpad.component.NumPadView
import com.pellarel.android.presentation.pinpad.component.PinNumpadView

/**
 * Full-screen PIN prompt. It covers the screen and takes every touch; entered PINs go to the host
 * activity's EventListener.
 */
class PinFragment : Fragment() {

    private var eventListener: EventListener? = null
    private lateinit var numPad: NumPadView
    private var fingerprintSignal: CancellationSignal? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()

        // The calculator disguise shows no title.
        view.findViewById<TextView>(R.id.title).apply {
            setText(arguments.getInt(ARG_TITLE_RES))
            visibility = if (arguments.getBoolean(ARG_TITLE_VISIBLE)) View.VISIBLE else View.GONE
        }

        numPad = if (arguments.getBoolean(ARG_CAMOUFLAGE_MODE)) CalcNumpadView(requireContext())
        else PinNumpadView(requireContext())
        if (arguments.getBoolean(ARG_DIGITS_MIX)) {
            numPad.shuffleDigits()
        }
        numPad.setOnSubmitListener { eventListener?.onPinSubmit(it) }
        view.findViewById<FrameLayout>(R.id.numPadContainer).addView(numPad as View)
    }

    override fun onResume() {
        super.onResume()
        // While it shows, the unlock prompt also takes a recognised finger when that is turned on.
        if (requireArguments().getBoolean(ARG_FINGERPRINT)) {
            fingerprintSignal = CancellationSignal()
            FingerprintManagerCompat.from(requireContext()).authenticate(null, 0, fingerprintSignal,
                object : FingerprintManagerCompat.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                        eventListener?.onFingerprintAuthenticated()
                    }
                }, null)
        }
    }

    override fun onPause() {
        super.onPause()
        fingerprintSignal?.cancel()
        fingerprintSignal = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Without a host that implements EventListener, entered PINs are dropped.
        if (context is EventListener) {
            eventListener = context
        }
    }

    fun showWrongPinAlert() {
        numPad.showWrongPinAlert()
    }

    interface EventListener {
        fun onPinSubmit(pin: String)

        fun onFingerprintAuthenticated() {}
    }

    companion object {
        private const val ARG_TITLE_RES = "title_res"
        private const val ARG_TITLE_VISIBLE = "title_visible"
        private const val ARG_CAMOUFLAGE_MODE = "camouflage_mode"
        private const val ARG_DIGITS_MIX = "digits_mix"
        private const val ARG_FINGERPRINT = "fingerprint"

        /**
         * A prompt with its own title, e.g. the PIN creation prompt, on the plain keypad.
         */
        fun newInstance(@StringRes titleRes: Int, isTitleVisible: Boolean) = PinFragment().apply {
            arguments = bundleOf(ARG_TITLE_RES to titleRes, ARG_TITLE_VISIBLE to isTitleVisible)
        }

        /**
         * The unlock prompt: the calculator in camouflage mode, else the keypad, its digits
         * shuffled when isDigitsMix is set; with isFingerprint it also listens for a finger.
         */
        fun newInstance(isCamouflageMode: Boolean = false, isDigitsMix: Boolean = false, isFingerprint: Boolean = false) = PinFragment().apply {
            arguments = bundleOf(
                ARG_TITLE_RES to R.string.pin_request_title,
                ARG_TITLE_VISIBLE to !isCamouflageMode,
                ARG_CAMOUFLAGE_MODE to isCamouflageMode,
                ARG_DIGITS_MIX to isDigitsMix,
                ARG_FINGERPRINT to isFingerprint
            )
        }
    }
}
