/*
 * Contract shared by the PIN and calculator numpads for input and submission.
 */
package com.pellarel.android.presentation.pinpad.component

interface NumPadView {

    fun showWrongPinAlert()

    fun shuffleDigits()

    fun setOnSubmitListener(listener: (pin: String) -> Unit)

    fun getValue() : String

    fun clearInput()

}
