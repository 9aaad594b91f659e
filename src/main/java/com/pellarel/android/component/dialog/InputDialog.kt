/*
 * Shows a Material alert dialog holding a single EditText and passes the typed text to a callback
 * when the positive button is tapped. Callers set the public properties before the dialog is
 * shown, because onCreateDialog reads them once to build the input's filters, hint, default text,
 * title and message. InputUtils shows the keyboard in onStart and hides it in onStop. The fields
 * are not saved, so a dialog recreated from saved state dismisses itself in onCreate.
 */
package com.pellarel.android.component.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pellarel.android.R
import com.pellarel.android.etc.InputUtils

/**
 * Simple dialog with title and edit text input.
 */
class InputDialog : DialogFragment() {

    // ------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------
    var titleResource: Int? = null

    /**
     * Shown below the title when set. Null leaves the dialog without a message.
     */
    var messageResource: Int? = null

    /**
     * Used twice: as an AllCaps input filter that uppercases typed text, and as the EditText's
     * all-caps display flag.
     */
    var allCaps: Boolean = false

    var inputType: Int = InputType.TYPE_CLASS_TEXT

    /**
     * Feeds a LengthFilter. The default Int.MAX_VALUE leaves the length effectively unlimited.
     */
    var maxLength: Int = Int.MAX_VALUE

    @StringRes
    var inputHintResource: Int? = null

    var defaultInputText: String? = null

    @StringRes
    var positiveButtonTitleResource: Int = R.string.ok

    /**
     * Receives the EditText's text only when the positive button is tapped. Cancel never calls it.
     */
    var onPositiveButtonClick: ((String) -> Unit)? = null

    // ------------------------------------------------------------------------
    // Private properties
    // ------------------------------------------------------------------------
    private lateinit var nameEditText: EditText

    // ------------------------------------------------------------------------
    // Overrides
    // ------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated instance would have default settings and no callback, so it closes rather
        // than showing.
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Input edit text.
        val inputLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val horizontalMargin = resources.getDimensionPixelSize(R.dimen.material_component_dialogs_padding_around_content_area)
        val verticalMargin = resources.getDimensionPixelSize(R.dimen.material_component_text_fields_padding_above_and_below_label)
        // The bottom margin is zero, so only the top and sides get spacing.
        inputLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0)

        // The length filter always comes first. AllCaps is appended only when allCaps is true, so
        // maxLength 4 with allCaps gives two filters.
        val inputFilters = mutableListOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        if (allCaps) {
            inputFilters.add(InputFilter.AllCaps())
        }

        nameEditText = EditText(context).apply {
            layoutParams = inputLayoutParams
            // Qualified with this@InputDialog because inside apply the bare name refers to the
            // EditText's own inputType.
            inputType = this@InputDialog.inputType
            setAllCaps(this@InputDialog.allCaps)
            filters = inputFilters.toTypedArray()
            inputHintResource?.also {
                hint = getString(it)
            }
            defaultInputText?.also {
                setText(it)
            }
        }

        val builder = MaterialAlertDialogBuilder(requireContext()).apply {
            // Wrapping the EditText in a LinearLayout lets its LinearLayout.LayoutParams margins
            // take effect.
            val linearlayout = LinearLayout(context).apply {
                addView(nameEditText)
            }
            setView(linearlayout)

            titleResource?.also {
                setTitle(it)
            }

            messageResource?.also {
                setMessage(it)
            }

            // Reads the text at click time, so anything typed after creation is included.
            setPositiveButton(positiveButtonTitleResource) { dialog, which ->
                onPositiveButtonClick?.invoke(nameEditText.text.toString())
            }

            // An empty handler, so cancel only closes the dialog and never calls
            // onPositiveButtonClick.
            setNegativeButton(R.string.cancel) { _, _ -> }
        }

        return builder.create()
    }

    override fun onStart() {
        super.onStart()

        activity?.also {
            // nameEditText is assigned in onCreateDialog, which runs before onStart.
            InputUtils.showKeyboard(it, nameEditText)
        }
    }

    override fun onStop() {
        super.onStop()

        activity?.also {
            InputUtils.hideKeyboard(it, nameEditText)
        }
    }
}
