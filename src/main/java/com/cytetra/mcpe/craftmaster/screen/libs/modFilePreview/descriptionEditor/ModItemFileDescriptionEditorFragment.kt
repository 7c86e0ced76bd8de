/*
 * Lets the user edit and save the description of a mod item passed in the fragment's arguments,
 * using a fragment-scoped view model. On creation the argument seeds the view model's selected
 * item only if none is set yet. Observers then fill the name and text field from that item, swap
 * the submit label and progress bar by load state, and navigate back once the state reaches DONE.
 * One onClick handler routes back-arrow taps to navigation and submit taps to saving.
 */
package com.cytetra.mcpe.craftmaster.screen.libs.modFilePreview.descriptionEditor

import android.view.View
import android.widget.EditText
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.base.BaseFragment
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity
import app.constants.LoadState
import app.contextutil.ViewUtils.hide as gone
import app.contextutil.ViewUtils.invisible
import app.contextutil.observeFragmentAlerts
import app.contextutil.ViewUtils.showKeyboard
import app.contextutil.ViewUtils.show as visible
import kotlinx.android.synthetic.main.fragment_mod_item_file_description_editor.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import app.modfile.LibsModFilePreviewViewModel
import app.norvatra.FirebaseTracker

class ModItemFileDescriptionEditorFragment : BaseFragment(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_mod_item_file_description_editor
    }

    val viewModel: LibsModFilePreviewViewModel by viewModels()

    override fun onViewsCreated() {
        // A missing or wrong-typed "mod_item" argument gives null, so the screen shows a message
        // and returns without seeding the view model.
        val modItem = arguments?.getSerializable("mod_item") as? ModItemEntity
        if (modItem == null) {
            showMessage("Sorry! We could not found your item. Please try again later.")
            return
        }
        // The view model outlives the view, so an item already selected is kept rather than
        // replaced by the argument when the view is recreated.
        if (viewModel.selectedItem.value == null) {
            viewModel.setSelectedItem(modItem)
            text_view_file_name.text = modItem.name
        }
    }

    override fun bindViews() {
        viewModel.selectedItem.observe(viewLifecycleOwner) { item ->
            if (item == null) {
                return@observe
            }

            text_view_file_name.text = item.name
            // Every emission of selectedItem overwrites whatever is currently typed in the field.
            edit_text.setText(item.description)

            // focus
            if (item.description.isNullOrBlank()) {
                focusInput()
            }
        }

        // While LOADING, the field and button are disabled and the label is hidden behind the
        // progress bar; any other state restores them.
        viewModel.state.observe(viewLifecycleOwner) { loadState ->
            if (loadState == LoadState.LOADING) {
                btn_submit.isEnabled = false
                progress_bar.visible()
                text_view_submit.invisible()
                edit_text.isEnabled = false
            } else {
                progress_bar.gone()
                text_view_submit.visible()
                edit_text.isEnabled = true
                btn_submit.isEnabled = true
                if (loadState == LoadState.DONE) {
                    // State is reset to NONE before navigating, so a DONE value delivered again to
                    // a new observer does not navigate a second time.
                    viewModel.state.value = LoadState.NONE
                    NavHostFragment.findNavController(this).navigateUp()
                }
            }
        }

        viewModel.events.observeFragmentAlerts(viewLifecycleOwner, this)
    }

    override fun setupListeners() {
        image_view_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    fun focusInput() {
        // The block runs only while resumed, waits 400 ms, then checks the job is still active and
        // the synthetic view is non-null before opening the keyboard.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            delay(400)
            if (!isActive) {
                return@launchWhenResumed
            }

            val editText: EditText? = edit_text
            if (editText != null) editText.showKeyboard()
        }
    }

    fun submitDescription() {
        FirebaseTracker.logItemEvent("mod_item_file_save_des_pr")
        // The field text is passed unchanged, so an empty string is saved as is.
        val description = edit_text.text.toString()
        viewModel.saveDescription(description)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_back -> {
                NavHostFragment.findNavController(this)?.navigateUp()
            }
            R.id.btn_submit -> {
                submitDescription()
            }
            else -> {}
        }
    }
}
