/*
 * Edits the tags of one collection model passed in the fragment arguments under "collection". The
 * model goes into the view model's collection LiveData, whose observer fills the name and tag
 * fields. A second observer on the load state locks the input and shows a progress bar while
 * saving. Submit logs an event and passes the typed text to saveTags; back navigates up.
 */
package com.cytetra.mcpe.craftmaster.screen.talmeTro.tag

import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.constants.LoadState
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.invisible
import app.contextutil.observeFragmentAlerts
import app.contextutil.ViewUtils.show
import app.contextutil.ViewUtils.showKeyboard
import app.norvatra.FirebaseTracker
import app.talmetro.TalmeTroDetailViewModel
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import kotlinx.android.synthetic.main.fragment_mod_collection_tag_editor.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class TalmeTroTagEditorFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_mod_collection_tag_editor

    val viewModel: TalmeTroDetailViewModel by viewModels()

    override fun onViewsCreated() {
        // A missing argument, or one of another type, becomes null through the safe cast.
        viewModel.collection.value = arguments?.getSerializable("collection") as? TalmeTroModel
    }

    override fun bindViews() {
        viewModel.collection.observe(viewLifecycleOwner) { model ->
            onModelChanged(model)
        }
        viewModel.state.observe(viewLifecycleOwner) {
            onSubmitStateChanged(it)
        }
        viewModel.events.observeFragmentAlerts(viewLifecycleOwner, this)
    }

    override fun setupListeners() {
        image_view_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    private fun onModelChanged(model: TalmeTroModel) {
        text_view_name.text = model.name

        edit_text_tags.setText(model.tags)
        // The keyboard opens by itself only when the model has no tags or only whitespace.
        if(model.tags.isNullOrBlank()) {
            focusInput()
        }
    }

    private fun onSubmitStateChanged(loadState: LoadState) {
        // While loading, both the button and the text field are disabled, so the tags cannot be
        // changed or sent twice during a save.
        if (loadState == LoadState.LOADING) {
            btn_submit.isEnabled = false

            progress_bar.show()
            text_view_submit.invisible()

            edit_text_tags.isEnabled = false
        } else {
            progress_bar.hide()
            text_view_submit.show()

            edit_text_tags.isEnabled = true
            btn_submit.isEnabled = true

            // DONE is set back to NONE after the controls are re-enabled, so the stored state does
            // not stay DONE.
            if (loadState == LoadState.DONE) {
                viewModel.state.value = LoadState.NONE
            }
        }
    }

    // Shows the keyboard on the tag input after a short delay, if the scope is still active
    fun focusInput() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            delay(400)
            if (!isActive) {
                return@launchWhenStarted
            }

            val editText = edit_text_tags
            // The synthetic view lookup can return null if the view is gone by the time the delay
            // ends.
            if(editText != null) {
                editText.showKeyboard()
            }
        }
    }

    fun submitTags() {
        FirebaseTracker.logItemEvent("col_submit_ed_tag_pr")
        viewModel.saveTags(edit_text_tags.text.toString())
    }

    override fun onClick(v: View?) {
        // A null view or any other id matches no branch and does nothing.
        when (v?.id) {
            R.id.image_view_back -> {
                findNavController().navigateUp()
            }

            R.id.btn_submit -> {
                submitTags()
            }

        }
    }
}
