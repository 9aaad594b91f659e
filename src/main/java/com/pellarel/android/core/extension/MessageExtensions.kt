/*
 * Shows messages and errors in a long Snackbar anchored to the activity's content view.
 */
package com.pellarel.android.core.extension

import android.app.Activity
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.pellarel.android.core.util.LogUtil

fun Activity.showMessage(@StringRes message: Int, @StringRes action: Int? = null, onAction: (() -> Unit)? = null) {
    val snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
    if (action != null) {
        // The button appears only when an action label is given; onAction may still be null, in
        // which case the tap only dismisses the bar.
        snackbar.setAction(action) { onAction?.invoke() }
    }
    snackbar.show()
}

fun Fragment.showMessage(@StringRes message: Int) {
    // Nothing is shown while the fragment has no activity.
    activity?.showMessage(message)
}

/**
 * Logs the error and shows its message.
 */
fun Activity.handleError(throwable: Throwable) {
    LogUtil.logError(throwable)
    // Falls back to toString when the throwable has no message, so the text is never null.
    Snackbar.make(findViewById(android.R.id.content), throwable.message ?: throwable.toString(), Snackbar.LENGTH_LONG).show()
}
