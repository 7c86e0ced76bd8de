/*
 * Shows one saved mod file from the library: its name and description, a button that hands the
 * file to the Minecraft app, and an options sheet for renaming, editing the description or
 * deleting. The item arrives as a serialized ModItemEntity under the "mod_item" argument and is
 * stored in LibsModFilePreviewViewModel. Later actions read it back from the view model's
 * selectedItem, whose observer redraws the text views. Clicks on views go to onClick, while
 * choices made in ModFileOwnerSheet come back through onItemClick.
 */
package com.cytetra.mcpe.craftmaster.screen.libs.modFilePreview

import app.norvatra.FirebaseTracker
import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity
import app.contextutil.ViewUtils
import app.contextutil.createAlertDialog
import app.contextutil.ViewUtils.hide
import app.contextutil.isGameInstalled
import app.contextutil.navigateWithAnim
import app.contextutil.openMinecraftStore
import app.contextutil.ViewUtils.show
import app.contextutil.showToast
import java.io.File
import kotlinx.android.synthetic.main.fragment_libs_mod_file_preview.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.modfile.ModFileOwnerSheet
import app.modfile.LibsModFilePreviewViewModel
import app.rename.showUpdateModFileNameDialog

class LibraryModFilePreviewFragment : BaseFragment(), View.OnClickListener, ItemClickListener {
    private val viewModel by viewModels<LibsModFilePreviewViewModel>()
    override fun getLayoutId(): Int = R.layout.fragment_libs_mod_file_preview
    /**
     * The sheet now on screen, kept so it can be dismissed before a new one opens, after an option
     * is picked, and when the view is destroyed.
     */
    var optionsDialog: ModFileOwnerSheet? = null

    override fun onViewsCreated() {
        val selectedItem = arguments?.getSerializable("mod_item") as? ModItemEntity

        if (selectedItem == null) {
            showMessage("Sorry! We could not found your item. Please try again later.")
            return
        }
        // The argument is copied into the view model only while it holds nothing, so a recreated
        // view keeps the view model's value instead of the argument as first passed.
        if (viewModel.selectedItem.value == null) {
            viewModel.setSelectedItem(selectedItem)
            text_view_name.text = selectedItem.name
        }

        layout_container.setOnClickListener(this)
    }

    override fun bindViews() {
        viewModel.selectedItem.observe(viewLifecycleOwner) {
            showItemDetails(it)
        }
    }

    override fun setupListeners() {
        image_view_back.setOnClickListener(this)
        image_view_more_options.setOnClickListener(this)
        open_btn.setOnClickListener(this)
        text_view_item_file_empty_description.setOnClickListener(this)
    }

    override fun onDestroyView() {
        // Dismissing with state loss allowed lets this run after the instance state has been
        // saved, where a plain dismiss would throw.
        optionsDialog?.dismissAllowingStateLoss()
        super.onDestroyView()
    }

    private fun showItemDetails(it: ModItemEntity?) {
        if (it == null)
            return
        text_view_name.text = it.name
        text_view_description.text = it.description
        // A null or empty description shows a prompt view instead; tapping it opens the
        // description editor through onClick.
        if (it.description.isNullOrEmpty()) {
            text_view_item_file_empty_description.show()
        } else {
            text_view_item_file_empty_description.hide()
        }
    }

    private fun onDeletePressed() {
        FirebaseTracker.logItemEvent("skin_file_delete_pr")
        showAlertDialog("Delete", "Are you sure to delete this File?", { _, _ ->
            FirebaseTracker.logItemEvent("skin_file_delete_sumbit_pr")
            // The coroutine is tied to the view lifecycle, so if the view is destroyed during the
            // 200 ms pause, navigateUp is never reached.
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.delete()
                delay(200)
                findNavController().navigateUp()
            }
        }, { _, _ -> })
    }

    private fun openDescriptionEditor() {
        FirebaseTracker.logItemEvent("mod_item_file_edit_des_pr")
        navigateWithAnim(
            R.id.action_open_mod_item_file_description_editor,
            bundleOf("mod_item" to viewModel.selectedItem.value)
        )
    }

    /**
     * Goes to the same destination with the same argument as openDescriptionEditor; only the
     * logged event differs.
     */
    private fun openEmptyDescriptionEditor() {
        FirebaseTracker.logItemEvent("mod_item_file_empty_des_pr")
        navigateWithAnim(
            R.id.action_open_mod_item_file_description_editor,
            bundleOf("mod_item" to viewModel.selectedItem.value)
        )
    }

    private fun showMoreOptions() {
        // The old sheet is dismissed first so two sheets never stack when the button is tapped
        // again.
        optionsDialog?.dismiss()
        optionsDialog = ModFileOwnerSheet.create(this)
        optionsDialog?.show(childFragmentManager, viewModel.selectedItem.value)
    }

    private fun openItemFile() {
        // Does nothing when there is no item, the file list is null or it is empty; only the first
        // file is ever opened.
        val item = viewModel.selectedItem.value ?: return
        val files = item.files ?: return
        if (files.isEmpty())
            return
        openInMinecraft(File(files.first().path))
    }

    private fun showRenameDialog() {
        FirebaseTracker.logItemEvent("mod_item_file_edit_name_pr")
        // Falls back to an empty string so the dialog still opens when no item is set.
        val currentName: String = viewModel.selectedItem.value?.name ?: ""
        showUpdateModFileNameDialog(currentName) { newName ->
            saveName(newName)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_back -> {
                findNavController().navigateUp()
            }

            R.id.layout_container -> {
                (activity?.currentFocus)?.let { ViewUtils.hideKeyboard(it) }
            }

            R.id.image_view_more_options -> {
                showMoreOptions()
            }

            R.id.open_btn -> {
                openItemFile()
            }

            R.id.text_view_item_file_empty_description -> {
                openEmptyDescriptionEditor()
            }
        }
    }

    /**
     * The sheet reports the chosen option's view id in position; the other parameters are ignored
     * and unknown ids do nothing.
     */
    override fun onItemClick(type: Any?, position: Int?, data: Any?, action: Int) {
        optionsDialog?.dismiss()
        when (position) {
            R.id.option_rename -> showRenameDialog()
            R.id.option_edit_description -> openDescriptionEditor()
            R.id.option_delete -> onDeletePressed()
            else -> {}
        }
    }


    private fun openInMinecraft(file: File) {
        try {
            // getUriForFile throws IllegalArgumentException if no FileProvider with this authority
            // covers the file's folder, which lands in the generic error branch below.
            val uri = FileProvider.getUriForFile(requireContext(), "com.cytetra.mcpe.craftmaster.provider", file)
            val openIntent = Intent(Intent.ACTION_VIEW, uri)
            // Lets the receiving app read the content URI it is given.
            openIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // Pinning the package means that when Minecraft is missing, startActivity throws
            // ActivityNotFoundException instead of offering another app.
            openIntent.setPackage("com.mojang.minecraftpe")
            startActivity(openIntent)
        } catch (ex: Exception) {
            ex.printStackTrace()
            if (ex is ActivityNotFoundException) {
                // Passing false shows the dialog straight away, without first checking whether the
                // game is installed.
                showNotFoundDialog(false)
            } else {
                FirebaseTracker.logException(ex)
                showMessage("Have something error, please try again later!")
            }
        }
    }

    // When checkInstalled is set, no dialog is shown if the game is already installed
    private fun showNotFoundDialog(checkInstalled: Boolean): Boolean {
        // Returns false without showing anything when the view is not active; true only once a
        // dialog has been handed to replaceAlertDialog.
        if (!isViewActive())
            return false
        if (checkInstalled && isGameInstalled(requireContext()))
            return false
        FirebaseTracker.logItemEvent("skin_al_mn_not_found_pr")
        val dialog = createAlertDialog(requireContext())
            .setTitle("Not found")
            .setMessage(getString(R.string.error_not_found_minecraft))
            .setNegativeButton("Ok") { _, _ ->
                FirebaseTracker.logItemEvent("skin_al_mn_not_found_ok_pr")
            }
            .setPositiveButton("Install") { _, _ ->
                FirebaseTracker.logItemEvent("skin_al_mn_not_found_install_pr")
                // context may be gone by the time the button is pressed, so the store is opened
                // only if it is still there.
                context?.let { openMinecraftStore(it) }
            }
            .setCancelable(false)
        replaceAlertDialog(dialog)
        return true
    }

    private fun saveName(newName: String) {
        // Empty or whitespace-only names are rejected with an alert; any other name is saved as
        // typed, without trimming.
        if (newName.isBlank()) {
            showAlertRes(R.string.error_input_name)
            return
        }
        FirebaseTracker.logItemEvent("mod_item_file_save_name_pr")
        viewModel.saveFileName(newName)
        showToast(requireContext(), "Name saved")
    }

}
