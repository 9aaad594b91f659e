/*
 * What a presenter can ask a screen to show: an error, or a message given as a string resource.
 */
package com.pellarel.android.core.vp

import androidx.annotation.StringRes

interface View {
    fun viewError(exception: Throwable, message: String? = null)
    fun viewMessage(@StringRes message: Int)
}
