/*
 * Shows a non-cancelable rename dialog on a BaseFragment, keeping the inflated view in loadingView
 * and the dialog in alertDialog so that the helpers below and dismissAlert can reach them. The
 * buttons are wired only after the dialog is shown, so Save can reject a blank name and leave the
 * dialog open.
 */
package app.rename

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import app.base.BaseFragment
import app.contextutil.ViewUtils
import app.contextutil.createAlertDialog
import app.contextutil.showResToast
import com.cytetra.mcpe.craftmaster.R

fun BaseFragment.showUpdateModFileNameDialog(currentName: String, onSubmitNewNamePress: (String) -> Unit) {
    // Any alert already held is cleared before loadingView and alertDialog are overwritten.
    dismissAlert()
    loadingView = LayoutInflater.from(context).inflate(R.layout.view_dialog_name_input, null)
    alertDialog = createAlertDialog(requireContext()).apply {
        setView(loadingView)
        setTitle(R.string.menu_mod_file_owner_option_rename)
        setCancelable(false)
        setNegativeButton(R.string.label_btn_cancel, null)
        // These listeners are null on purpose. The builder's listeners would close the dialog on
        // any press, so bindDialogButtons sets the real ones.
        setPositiveButton(R.string.label_btn_save, null)
    }.create()
    // getButton only returns the buttons once the dialog is shown, so the binding waits for the
    // show event.
    alertDialog!!.setOnShowListener { dialogInterface -> bindDialogButtons(onSubmitNewNamePress, currentName, dialogInterface) }
    alertDialog!!.show()
}

private fun BaseFragment.bindDialogButtons(onSubmitNewNamePress: (String) -> Unit, currentName: String, dialogInterface: DialogInterface) {
    var alert = dialogInterface as AlertDialog
    alert.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener { onCancelClick(it) }
    alert.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { onSaveClick(onSubmitNewNamePress, it) }
    loadingView?.findViewById<EditText>(R.id.edit_text_name)?.also {
        it.setText(currentName)
        it.requestFocus()
        ViewUtils.showKeyboard(it)
    }

}

private fun BaseFragment.onCancelClick(v: View) {
    dismissAlert()
}

private fun BaseFragment.onSaveClick(onSubmitNewNamePress: (String) -> Unit, v: View) {

    val newName = loadingView?.findViewById<AppCompatEditText>(R.id.edit_text_name)?.text?.toString()

    // A blank entry shows a toast and keeps the dialog open. For example, "  " is rejected, while
    // " a " is passed on with its spaces.
    if (newName.isNullOrBlank()){
        context?.let { showResToast(it, R.string.error_input_name) }
        return
    }
    onSubmitNewNamePress(newName)
    dismissAlert()

}
