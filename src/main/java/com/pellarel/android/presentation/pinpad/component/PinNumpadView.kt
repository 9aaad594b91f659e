/*
 * PIN entry pad whose ten digit buttons append to inputPin. A TextWatcher on inputPin shows the
 * length as filled or empty indicators in layoutDisplayInput, and posts the PIN to the submit
 * listener once it reaches four characters. configureNumPad wires the buttons by tag and, when
 * shuffling, changes which digit each button enters. A wrong PIN plays the wrong_pin animation and
 * then clears the input, which resets the indicators through the same watcher.
 */
package com.pellarel.android.presentation.pinpad.component

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.pellarel.android.R

class PinNumpadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), NumPadView {


    private var onPinSubmit: ((pin: String) -> Unit)? = null
    private val inputPin: TextView
    /**
     * Holds one indicator per PIN position; the watcher reads its first four children.
     */
    private val layoutDisplayInput: ViewGroup

    init {
        val view = inflate(context, R.layout.pin_numpad_view, this)
        inputPin = view.findViewById(R.id.input_pin)
        layoutDisplayInput = view.findViewById(R.id.layout_display_input)

        configureNumPad(view)

        inputPin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(e: Editable) {
                val textLength = e.toString().length
                // With two characters, children 0 and 1 get pin_character and children 2 and 3 get
                // pin_empty_character; the layout needs at least four children.
                for (i in 0..3) {
                    layoutDisplayInput.getChildAt(i).setBackgroundResource(
                        if (textLength > i) R.drawable.pin_character
                        else R.drawable.pin_empty_character
                    )
                }
                // Posted so the listener runs after this change completes, reading e at that time;
                // each change that leaves four or more characters posts again.
                if(textLength >= 4){
                    Handler().post {
                        onPinSubmit?.invoke(e.toString())
                    }
                }

            }


        })

        val clearButton = view.findViewById<View>(R.id.num_pad_clear)
        clearButton.setOnClickListener {
            clearInput()
        }
    }

    /**
     * view defaults to this, so shuffleDigits searches this view's own hierarchy.
     */
    private fun configureNumPad(view: View = this, shuffle: Boolean = false) {
        // key[i] is the digit given to the button tagged i; a shuffle starting [3, 7, …] makes the
        // "0"-tagged button show and enter 3.
        var key = arrayOf<Int>(0, 1, 2, 3, 4, 5, 6, 7, 8, 9).toList()
        if (shuffle) {
            key = key.shuffled()
        }
        // Buttons are found by the tags "0".."9", all before any is retagged. A missing button is
        // skipped.
        val buttons = (0..9).map { view.findViewWithTag<Button>(it.toString()) }
        for (i in 0..9) {
            val button = buttons[i] ?: continue
            val placedValue = key[i].toString()
            button.setOnClickListener {
                button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                inputPin.append(placedValue)
            }
            // Retagging means a later shuffle finds each button by the digit it currently shows.
            button.tag = placedValue
            button.text = placedValue
        }
    }
    override fun showWrongPinAlert() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.wrong_pin)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
               // Clearing waits for the animation to end, so the filled indicators stay visible
               // while it plays.
               clearInput()
            }

        })
        layoutDisplayInput.startAnimation(animation)
    }

    override fun shuffleDigits() {
        configureNumPad(shuffle = true)
    }

    override fun setOnSubmitListener(listener: (pin: String) -> Unit) {
        onPinSubmit = listener
    }

    override fun getValue(): String {
        return inputPin.text.toString()
    }

    override fun clearInput() {
        // The watcher then sees length 0, empties all four indicators and submits nothing.
        inputPin.text = ""
    }


}
