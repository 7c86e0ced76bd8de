/*
 * Shows a non-cancelable dialog that asks for a collection name and has a checkbox. The inflated
 * view is stored in the fragment's loadingView and the dialog in alertDialog. Button listeners are
 * attached in the show listener, because getButton returns the buttons only after the dialog is
 * shown. Setting them there replaces the default click handling, so a blank name leaves the dialog
 * open. Create passes the text and the checkbox state to the callback, then dismisses.
 */
package app.collection

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import app.base.BaseFragment
import app.contextutil.ViewUtils
import app.contextutil.createAlertDialog
import app.contextutil.showResToast
import com.cytetra.mcpe.craftmaster.R

fun BaseFragment.showCreateCollectionDialog(
    onSubmitCollectionNamePress: (String, Boolean) -> Unit
) {
    dismissAlert()
    val inflater =
        LayoutInflater.from(context)
    loadingView = inflater.inflate(R.layout.view_mod_collection_creator_name_input, null)
    val ctx = requireContext()
    val builder = createAlertDialog(ctx)
        .setView(loadingView)
        .setTitle(R.string.title_create_mod_collection)
        .setCancelable(false)
        .setNegativeButton(R.string.label_btn_cancel, null)
        .setPositiveButton(R.string.label_btn_create, null)

    alertDialog = builder.create()
    alertDialog!!.setOnShowListener { dialog -> setupDialogButtons(this, onSubmitCollectionNamePress, dialog) }
    alertDialog!!.show()

}

private fun setupDialogButtons(
    context: BaseFragment,
    onSubmitCollectionNamePress: (String, Boolean) -> Unit,
    dialog: DialogInterface
) {
    val alert = dialog as AlertDialog
    val negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
    negativeButton?.setOnClickListener { v: View -> onCancelClick(context, v) }
    val positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE)
    positiveButton?.setOnClickListener { v: View ->
        onCreateClick(
            context,
            onSubmitCollectionNamePress,
            v
        )
    }

    // Gives the name field focus when the dialog appears, then hands it to ViewUtils.showKeyboard.
    context.loadingView?.let { view ->
        val editText = view.findViewById<EditText>(R.id.edit_text_collection_name)
        if (editText != null) {
            editText.requestFocus()
            ViewUtils.showKeyboard(editText)
        }
    }
}

private fun onCancelClick(context: BaseFragment, v: View) {
    context.dismissAlert()
}

private fun onCreateClick(
    context: BaseFragment,
    onSubmitCollectionNamePress: (String, Boolean) -> Unit,
    v: View
) {
    // A missing view or field gives an empty string, which the blank check rejects.
    val inputText =
        context.loadingView?.findViewById<AppCompatEditText>(R.id.edit_text_collection_name)
            ?.text
            ?.toString() ?: ""

    // For a blank name, such as three spaces, a toast appears and the dialog stays open.
    if (inputText.isBlank()) {
        context.context?.let { showResToast(it, R.string.error_input_mod_collection_name) }
        return
    }
    val hasIcon =
        context.loadingView?.findViewById<CheckBox>(R.id.checkbox_public)
    // A missing checkbox counts as unchecked, since null == true is false.
    val isCreate = hasIcon?.isChecked == true
    onSubmitCollectionNamePress.invoke(inputText, isCreate)

    context.dismissAlert()
}
