package com.pellarel.android.presentation.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pellarel.android.component.dialog.SetPinProposeDialog
import com.pellarel.android.core.BaseActivity
import com.pellarel.android.core.extension.getAuthData
import com.pellarel.android.core.extension.showDialog
import com.pellarel.android.presentation.pinpad.PinFragment

/**
 * Where a user with no PIN is sent: proposes a PIN and, once one is entered, closes, back to the
 * screen that sent the user here.
 */
class OnboardingActivity : BaseActivity(), PinFragment.EventListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            showDialog(SetPinProposeDialog())
        }
    }

    /**
     * As in UserActivity: with no PIN yet, the first submission becomes the PIN.
     */
    override fun onPinSubmit(pin: String) {
        getAuthData().userPin = pin
        finish()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, OnboardingActivity::class.java))
        }
    }
}
