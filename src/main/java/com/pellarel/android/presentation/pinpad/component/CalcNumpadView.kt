/*
 * Turns a numpad into a calculator as well: digit, dot and operator buttons append to textViewPin,
 * the invert key toggles a leading minus, and the equal key either evaluates the text through
 * MatUtils or hands it unchanged to the submit listener. Digit presses also submit on their own
 * once the text holds four or more characters. The submit listener is the only state kept besides
 * the text field, and nothing is submitted until one is set.
 */
package com.pellarel.android.presentation.pinpad.component

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.pellarel.android.R
import com.pellarel.android.etc.MatUtils
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.calc_numpad_view.view.*
import org.apache.commons.lang3.StringUtils

class CalcNumpadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs), NumPadView {

    /**
     * Set through setOnSubmitListener; while null, every submission path does nothing.
     */
    private var onPinSubmit: ((pin: String) -> Unit)? = null

    init {
        inflate(context, R.layout.calc_numpad_view, this)
        buttonOne.setOnClickListener { onNumberButtonClick(it) }
        buttonTwo.setOnClickListener { onNumberButtonClick(it) }
        buttonThree.setOnClickListener { onNumberButtonClick(it) }
        buttonFour.setOnClickListener { onNumberButtonClick(it) }
        buttonFive.setOnClickListener { onNumberButtonClick(it) }
        buttonSix.setOnClickListener { onNumberButtonClick(it) }
        buttonSeven.setOnClickListener { onNumberButtonClick(it) }
        buttonEight.setOnClickListener { onNumberButtonClick(it) }
        buttonNine.setOnClickListener { onNumberButtonClick(it) }
        buttonZero.setOnClickListener { onNumberButtonClick(it) }
        buttonClean.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            textViewPin?.editableText?.clear()
        }
        buttonDot.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            textViewPin.append(".")
        }
        buttonMultiply.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            textViewPin.append("*")
        }
        buttonDivide.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            textViewPin.append("/")
        }
        buttonMinus.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            textViewPin.append("-")
        }
        buttonPlus.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            textViewPin.append("+")
        }
        buttonInvert.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            // Toggles a leading minus on non-empty text: "12" becomes "-12" and "-12" becomes
            // "12"; empty text is left as it is.
            if (textViewPin.text.isNotEmpty())
                if (textViewPin.text.first() == '-') {
                    textViewPin.text =
                        textViewPin.text.subSequence(1, textViewPin.text.length).toString()
                } else {
                    textViewPin.editableText.insert(0, "-")
                }
        }

        // If the text contains any character of MatUtils.computationCharacterList, it is replaced
        // by the evaluated result; otherwise the text goes to the submit listener exactly as
        // entered.
        buttonEqual.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            val value = textViewPin.text.toString()
            if (StringUtils.containsAny(value, MatUtils.computationCharacterList.joinToString(""))
            ) {
                // Any exception from MatUtils.eval yields 0.0, so text that cannot be evaluated
                // ends up showing "0".
                val evalValue = try {
                    MatUtils.eval(value)
                } catch (e: Exception) {
                    0.0
                }
                // The decimal form is set first and replaced by the integer form only when whole:
                // 6.0 becomes "6", while 2.5 stays, since 2.5 minus its rounded 3 is -0.5.
                textViewPin.text = evalValue.toString()
                // Whole results are shown without a fractional part
                if (evalValue - evalValue.roundToInt() == 0.0) {
                    textViewPin.text = evalValue.roundToInt().toString()
                }
            } else {
                onPinSubmit?.invoke(textViewPin.text.toString())
            }
        }
    }

    override fun showWrongPinAlert() {

    }

    override fun shuffleDigits() {

    }

    override fun setOnSubmitListener(listener: (pin: String) -> Unit) {
        onPinSubmit = listener
    }

    override fun getValue(): String {
        return textViewPin.text.toString()
    }

    override fun clearInput() {

    }

    /**
     * Appends the pressed button's label, then at four or more characters posts a submission to
     * this thread's Handler, so it runs after the click is handled; each further digit posts
     * another.
     */
    private fun onNumberButtonClick(v: View) {
        val button = v as Button
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        textViewPin.append(button.text)
        if (textViewPin.text.length >= 4) {
            Handler().post {
                onPinSubmit?.invoke(textViewPin.text.toString())
            }
        }
    }
}
