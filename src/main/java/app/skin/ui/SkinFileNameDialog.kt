/*
 * Adds to BaseFragment a modal dialog that asks for a skin file name. It first dismisses any
 * earlier alert, then stores the new dialog and its inflated view in the fragment's alertDialog
 * and loadingView fields. Buttons are wired in the show listener, so the save button can check the
 * input without closing the dialog. Only a non-blank name reaches the callback.
 */
package app.skin.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.base.BaseFragment
import app.contextutil.createAlertDialog
import app.contextutil.ViewUtils.showKeyboard
import app.contextutil.showResToast
import com.cytetra.mcpe.craftmaster.R

fun BaseFragment.showFileNameDialog(name: String?, onSubmitFileNamePress: (name: String) -> Unit) {
    dismissAlert()
    loadingView = LayoutInflater.from(context)
            .inflate(R.layout.view_creator_name_input, null)

    alertDialog = createAlertDialog(requireContext())
            .setView(loadingView)
            .setTitle(R.string.title_alert_save_skin_file)
            .setCancelable(false)
            .setNegativeButton(R.string.label_btn_later, null)
            .setPositiveButton(R.string.label_btn_save, null)
            .create()
    // Listeners set here, after show, replace the default auto-dismiss; the null listeners above
    // only make the buttons exist.
    alertDialog!!.setOnShowListener { dialogInterface ->
        val dialog = dialogInterface as AlertDialog

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener(this::onCancelClick)

        val editTextCreatorName = loadingView?.findViewById<EditText>(R.id.edit_text_name)
        editTextCreatorName?.hint = getString(R.string.hint_save_skin_file_name)
        if (!name.isNullOrBlank()) {
            editTextCreatorName?.setText(name)
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            val filename = editTextCreatorName?.text?.toString()
            // A blank entry such as "   " shows a toast and leaves the dialog open for another
            // try.
            if (filename.isNullOrBlank()) {
                context?.let { showResToast(it, R.string.error_input_skin_name) }
                return@setOnClickListener
            }
            // The callback runs before the dialog is dismissed.
            onSubmitFileNamePress.invoke(filename)
            dismissAlert()
        }
        editTextCreatorName?.run {
            requestFocus()
            showKeyboard()
        }
    }
    alertDialog!!.show()
}

private fun BaseFragment.onCancelClick(view: View) {
    dismissAlert()
}
