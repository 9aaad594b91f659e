/*
 * Holds at most one view at a time. attachView stores the view before calling onViewAttached, and
 * detachView clears it before onViewDetached, so view reads null inside that hook.
 */
package com.pellarel.android.core.vp

abstract class Presenter<V : View> {

    private var attachedView: V? = null

    /**
     * Null while no view is attached.
     */
    val view: V?
        get() = attachedView

    /**
     * Same as attachView.
     */
    fun setView(view: V) = attachView(view)

    fun attachView(view: V) {
        attachedView = view
        onViewAttached(view)
    }

    fun detachView() {
        attachedView = null
        onViewDetached()
    }

    abstract fun onViewAttached(view: V)

    abstract fun onViewDetached()
}
