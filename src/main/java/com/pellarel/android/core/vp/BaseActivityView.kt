/*
 * Connects a PIN-locked activity to its presenter: errors go to handleError, messages go to a
 * snackbar, and the presenter drops this view on destroy.
 */
package com.pellarel.android.core.vp

import com.pellarel.android.core.UserActivity
import com.pellarel.android.core.extension.handleError
import com.pellarel.android.core.extension.showMessage

/**
 * A screen behind the PIN lock that shows what its presenter loads.
 */
abstract class BaseActivityView<V : View, P : Presenter<V>> : UserActivity(), View {

    abstract val presenter: P

    override fun viewError(exception: Throwable, message: String?) {
        handleError(exception)
    }

    override fun viewMessage(message: Int) {
        showMessage(message)
    }

    override fun onDestroy() {
        // Detached before super.onDestroy, so the presenter stops referring to this activity
        // before it is torn down.
        presenter.detachView()
        super.onDestroy()
    }
}
