/*
 * A fragment screen shows a collection's name and lets the user edit and save its description
 * through TalmeTroDetailViewModel. The collection arrives as a serializable argument and is put
 * into the view model's collection LiveData, whose observer fills the name and description views.
 * The state observer disables the input and submit button and shows the progress bar while
 * loading, then restores them. Views are fetched through an id-keyed cache that is emptied when
 * the view is destroyed.
 */
package com.cytetra.mcpe.craftmaster.screen.talmeTro.description

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseFragment
import app.constants.LoadState
import app.contextutil.ViewUtils.hide as gone
import app.contextutil.ViewUtils.hide
import app.contextutil.observeFragmentAlerts
import app.contextutil.ViewUtils.show
import app.contextutil.ViewUtils.showKeyboard
import app.talmetro.TalmeTroDetailViewModel
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class TalmeTroDescriptionEditorFragment : BaseFragment(), View.OnClickListener {

	override fun getLayoutId(): Int = R.layout.fragment_mod_collection_description_editor

	private val viewModel by viewModels<TalmeTroDetailViewModel>()

	override fun onViewsCreated() {
		// Null when the argument is absent or is not a TalmeTroModel.
		viewModel.collection.value = arguments?.getSerializable("collection") as? TalmeTroModel
	}

	override fun bindViews() {
		viewModel.collection.observe(viewLifecycleOwner) {
			(view(ViewIds.textViewName) as TextView).text = it.name
			(view(ViewIds.editTextDescription) as EditText).setText(it.description)
			// A blank or missing description opens the keyboard so the user can type right away.
			if (it.description.isNullOrBlank()) {
				focusInput()
			}
		}

		viewModel.state.observe(viewLifecycleOwner) {
			when (it) {
				LoadState.LOADING -> {
					(view(ViewIds.btn_submit) as RelativeLayout).isEnabled = false
					(view(ViewIds.progressBar) as ProgressBar).show()
					(view(ViewIds.textViewSubmit) as TextView).hide()
					(view(ViewIds.editTextDescription) as EditText).isEnabled = false
				}

				else -> {
					(view(ViewIds.progressBar) as ProgressBar).gone()
					(view(ViewIds.textViewSubmit) as TextView).show()
					(view(ViewIds.editTextDescription) as EditText).isEnabled = true
					(view(ViewIds.btn_submit) as RelativeLayout).isEnabled = true
					// DONE is turned back into NONE so a later observer of this LiveData is not
					// handed DONE again; the reset runs this else branch once more, which only
					// re-enables the same views.
					if (it == LoadState.DONE) {
						viewModel.state.value = LoadState.NONE
					}
				}
			}
		}

		viewModel.events.observeFragmentAlerts(viewLifecycleOwner, this)
	}

	override fun setupListeners() {
		(view(ViewIds.image_view_back) as ImageView).setOnClickListener(this)
		(view(ViewIds.btn_submit) as RelativeLayout).setOnClickListener(this)
	}

	private fun focusInput() {
		viewLifecycleOwner.lifecycleScope.launchWhenResumed {
			// The keyboard is requested 400 ms after the fragment is resumed, and only if the
			// coroutine is still active.
			delay(400)
			if (!isActive) return@launchWhenResumed
			(view(ViewIds.editTextDescription) as EditText?)?.showKeyboard()
		}
	}

	private fun submitDescription() {
		FirebaseTracker.logItemEvent("col_submit_ed_desc_pr")
		viewModel.saveDescription((view(ViewIds.editTextDescription) as EditText).text.toString())
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.image_view_back -> findNavController().navigateUp()
			R.id.btn_submit -> submitDescription()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Emptying the cache after the view is destroyed keeps views from the old layout from
		// being returned once a new view is created.
		clearViewCache()
	}

	// Looks up a view in the fragment's layout, caching it by id
	fun view(id: Int): View? {
		var cached = viewCache[id]
		if (cached == null) {
			// When there is no view or no match for the id, null is returned and nothing is
			// cached, so a later call tries the lookup again.
			cached = getView()?.findViewById<View>(id) ?: return null
			viewCache[id] = cached
		}
		return cached
	}

	override fun clearViewCache() {
		viewCache.clear()
	}
}
