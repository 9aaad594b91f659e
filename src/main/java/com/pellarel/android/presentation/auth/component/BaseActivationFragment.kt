/*
 * Loader show/hide contract shared by both activation-step fragments.
 */
package com.pellarel.android.presentation.auth.component

interface BaseActivationFragment {
    fun showLoader()
    fun hideLoader()
}
