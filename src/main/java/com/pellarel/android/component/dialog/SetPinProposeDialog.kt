/*
 * Shows a dialog that asks the user to set a PIN and offers a single positive button. The fragment
 * is its own click listener, and tapping the button opens PinFragment with the PIN-create title
 * and a true flag through the showFragment extension.
 */
package com.pellarel.android.component.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pellarel.android.R
import com.pellarel.android.core.extension.showFragment
import com.pellarel.android.presentation.pinpad.PinFragment

/*
 * Pin set propose dialog.
 */
class SetPinProposeDialog : AppCompatDialogFragment(), DialogInterface.OnClickListener {

    /**
     * Creates dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With cancel disabled and no negative button, back presses and outside taps leave the
        // dialog open. Only the positive button dismisses it.
        isCancelable = false

        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.dialog_set_pin_propose_title)
            .setMessage(R.string.dialog_set_pin_propose_message)
            .setPositiveButton(R.string.dialog_set_pin_propose_positive, this)

        return builder.create()
    }

    /**
     * On dialog positive button click.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Any value other than BUTTON_POSITIVE is ignored.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Show pin create fragment.
            showFragment(PinFragment.newInstance(R.string.pin_create_title, true))
        }
    }
}
