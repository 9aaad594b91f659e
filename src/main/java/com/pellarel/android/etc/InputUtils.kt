package com.pellarel.android.etc

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object InputUtils {
    fun showKeyboard(activity: Activity, view: View) {
        view.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Without a view, the keyboard of the focused view (or of the window) is hidden.
     */
    fun hideKeyboard(activity: Activity, view: View? = null) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow((view ?: activity.currentFocus ?: activity.window.decorView).windowToken, 0)
    }
}
