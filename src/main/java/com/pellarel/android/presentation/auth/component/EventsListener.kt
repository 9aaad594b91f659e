/*
 * Single-callback contract that hands a submitted input string to its implementer.
 */
package com.pellarel.android.presentation.auth.component

interface EventsListener {
    fun onSubmitClick(input: String)
}
