/*
 * Runs a search screen. A query comes in from the keyboard search action, from a tapped recent
 * search in the placeholder child fragment, or from a category chosen in the filter sheet. Each is
 * written into SearchViewModel's query or page before refresh is called. The view model's state
 * and itemsLive streams then switch between the spinner, the placeholder, the empty layout and the
 * result list, and set the filter icon tint. The nested FilterSubmitListener reaches back into the
 * fragment's viewModel and filterDialog, and onDestroyView undoes the listeners that
 * setupListeners attaches.
 */
package com.cytetra.mcpe.craftmaster.screen.search

import android.graphics.PorterDuff
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.callbacks.FilterListener
import app.callbacks.ItemClickListener
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.contextutil.navigateWithInterstitialAd
import app.contextutil.observeFragmentAlerts
import app.contextutil.showResToast
import app.glide.ImageLoader
import app.moditem.ModItemAdapter
import app.search.SearchPlaceholderFragment
import app.search.SearchViewModel
import app.searchfilter.SearchFilterSheet
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment :
    BaseFragment(),
    ItemClickListener,
    View.OnClickListener {

    private val viewModel: SearchViewModel by viewModels()
    // Holds at most one filter sheet: openFilterDialog dismisses any earlier one before creating
    // the next, and FilterSubmitListener reads the chosen category from this reference.
    private var filterDialog: SearchFilterSheet? = null

    private val editorActionListener by lazy { TextView.OnEditorActionListener { view, actionId, _ ->
        val input = view.text.toString().trim()
        // A search runs only for the IME search action with non-blank text, so other editor
        // actions just drop focus and hide the keyboard.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && input.isNotBlank() && !edit_text_search.text.isNullOrBlank()) {
            viewModel.query = edit_text_search.text.toString()
            // The page is reset before the refresh and the icon gets the -1 tint, so a keyboard
            // search starts without the previously chosen category.
            viewModel.resetPage()
            viewModel.refresh()
            setFilterIconTint(-1)
        }

        view.clearFocus()
        ViewUtils.hideKeyboard(view)
        // Returning true consumes every editor action, including ones that started no search.
        true
    } }

    // Lazy, so one listener instance serves every sheet opened during this fragment's life.
    private val filterSubmitListener by lazy { FilterSubmitListener(this) }

    private val adapter by lazy { ModItemAdapter(ImageLoader.with(this), this) }
    private var textWatcher: TextWatcher? = null

    override fun getLayoutId(): Int =
        R.layout.fragment_search

    override fun onViewsCreated() {
        selectedIndex = 2
        adIds = arrayOf(1)
        adIndex = 4
    }

    override fun bindViews() {
        // Shows the spinner at once when the view is rebuilt while a refresh is still running.
        if (viewModel.state.value == LoadState.REFRESHING) {
            swipe_refresh_layout.isRefreshing = true
        }

        viewModel.state.observe(viewLifecycleOwner) {
            if (it == LoadState.REFRESHING) {
                if (!swipe_refresh_layout.isRefreshing) {
                    swipe_refresh_layout.isRefreshing = true
                }

                layout_placeholder.removeAllViews()
                ViewUtils.hide(layout_placeholder)
                ViewUtils.show(swipe_refresh_layout)
                ViewUtils.hide(layout_empty)
                // The filter icon is disabled while loading, so the category cannot change
                // mid-refresh.
                image_view_filter.isEnabled = false
            } else {
                // A refresh that ends without new items, such as a failed search, stops the
                // spinner here.
                swipe_refresh_layout.isRefreshing = false
                image_view_filter.isEnabled = true
            }
        }
        viewModel.events.observeFragmentAlerts(viewLifecycleOwner, this)

        viewModel.itemsLive.observe(viewLifecycleOwner) {
            adapter.updateItems(it, true, false)
            swipe_refresh_layout.isRefreshing = false
            ViewUtils.hide(layout_placeholder)
            // A null or empty list shows the empty layout. The results container stays visible
            // beneath it.
            if (it.isNullOrEmpty()) {
                showEmptyState()
            } else {
                showResults()
            }
            list_item.also { view ->
                if (view.scrollState == RecyclerView.SCROLL_STATE_IDLE && viewModel.state.value != LoadState.NONE) {
                    view.scrollToPosition(0)
                }
            }
        }
    }

    override fun setupListeners() {
        image_view_back.setOnClickListener(this)
        // The placeholder is only shown while there is neither a query nor any result
        if (!(viewModel.query.isNullOrBlank() && viewModel.itemsLive.value.isNullOrEmpty())) {
            layout_placeholder.also {
                it.removeAllViews()
                ViewUtils.hide(it)
            }
        } else {
            ViewUtils.show(layout_placeholder)
            // A container that holds no placeholder fragment is treated as "no placeholder yet".
            val placeholderFragment = try {
                childFragmentManager.findFragmentById(R.id.layout_placeholder) as? SearchPlaceholderFragment
            } catch (e: Exception) {
                null
            }
            // A placeholder recreated by the system has lost its listener, so it gets this one again.
            placeholderFragment?.setListener(this)

            // A new placeholder is added only when none was found, so recreating the view does not
            // stack a second one.
            if (placeholderFragment == null) {
                val fragment = SearchPlaceholderFragment.newInstance(this)
                childFragmentManager.beginTransaction()
                    .replace(R.id.layout_placeholder, fragment)
                    .commit()
            }
        }
        image_view_clear_search_input.setOnClickListener(this)
        image_view_filter.setOnClickListener(this)
        edit_text_search.setOnEditorActionListener(editorActionListener)
        // The returned watcher is kept so onDestroyView can remove exactly this instance.
        textWatcher = edit_text_search.addTextChangedListener(
            onTextChanged = { input, _, _, _ ->
                if (input.isNullOrBlank()) {
                    ViewUtils.hide(image_view_clear_search_input)
                } else {
                    ViewUtils.show(image_view_clear_search_input)
                }
            }
        )
        list_item.layoutManager = LinearLayoutManager(context)
        setupAdapter(list_item, adapter)
        swipe_refresh_layout.setOnRefreshListener{
            // With a blank query no refresh is started, so the spinner that the swipe gesture
            // turned on has to be stopped here.
            if (viewModel.query.isNullOrBlank()) {
                showResToast(requireContext(), R.string.error_search_query_empty)
                swipe_refresh_layout.isRefreshing = false
            } else {
                viewModel.refresh()
            }
        }
    }

    override fun onDestroyView() {
        // The sheet's listener is cleared before dismissal, so a late submit no longer reaches
        // this fragment once its views are gone.
        filterDialog?.filterListener = null
        filterDialog?.dismissAllowingStateLoss()
        filterDialog = null
        this.textWatcher?.also {
            edit_text_search.removeTextChangedListener(it)
        }
        // Safe calls are used here because the synthetic view references may already be null
        // during teardown.
        edit_text_search?.setOnEditorActionListener(null)
        swipe_refresh_layout?.setOnRefreshListener(null)
        list_item?.adapter = null
        super.onDestroyView()
    }

    private fun showEmptyState() {
        // The icon is greyed only when no page is set. With a page set, the existing tint stays.
        if (!viewModel.hasPage()) {
            setFilterIconTint(-1)
        }

        ViewUtils.show(layout_empty)
    }

    private fun showResults() {
        ViewUtils.show(swipe_refresh_layout)
        // For example, a page set gives tint 1, while no page gives tint 0.
        setFilterIconTint(if (viewModel.hasPage()) 1 else 0)
    }

    // Tints the filter icon according to the given filter state
    private fun setFilterIconTint(type: Int) {
        // -1 greys the icon, 0 uses the normal dark text colour and 1 marks an active filter. Any
        // other value leaves the current tint in place.
        when(type) {
            -1 -> {
                image_view_filter.setColorFilter(ContextCompat.getColor(requireContext(), R.color.text_placeholder), PorterDuff.Mode.MULTIPLY)
            }
            0 -> {
                image_view_filter.setColorFilter(ContextCompat.getColor(requireContext(), R.color.text_dark_80), PorterDuff.Mode.MULTIPLY)
            }
            1 -> {
                image_view_filter.setColorFilter(ContextCompat.getColor(requireContext(), R.color.success), PorterDuff.Mode.MULTIPLY)
            }
        }
    }

    // Handles two sources. A ModItemModel from the result list opens the detail screen under the
    // "mod_item" key. A "recent_search" tag from the placeholder reruns that search.
    override fun onItemClick(view: Any?, position: Int?, item: Any?, clickType: Int) {
        if (item is ModItemModel) {
            FirebaseTracker.logItemEvent(
                event = "select_item",
                itemSection = view?.toString(),
                itemPosition = position,
                itemId = item.id.toString(),
                itemName = item.name
            )
            navigateWithInterstitialAd(R.id.action_open_mod_detail, bundleOf("mod_item" to item))
        } else if (view == "recent_search" && item is String?) {
            if (item.isNullOrBlank()) return
            FirebaseTracker.logItemEvent(
                event = "search_recent_pr",
                itemSection = view.toString(),
                itemPosition = position,
                itemCategory = item
            )
            // Unlike the keyboard path, the page is not reset here, so a recent search keeps the
            // current category.
            viewModel.query = item
            edit_text_search.setText(item)
            viewModel.refresh()
        }
    }

    private fun clearSearchInput() {
        FirebaseTracker.logItemEvent(event = "search_clear_pr")
        // Clearing the text also fires the text watcher. The view model's query keeps its old
        // value.
        edit_text_search.setText("")
        ViewUtils.hide(image_view_clear_search_input)
    }

    private fun openFilterDialog() {
        // The sheet cannot open until a query has been set. A blank but non-null query still
        // passes.
        viewModel.query ?: return
        FirebaseTracker.logItemEvent(event = "search_filter_pr")
        filterDialog?.dismiss()
        filterDialog = null
        val currentDialog = SearchFilterSheet.create(filterSubmitListener)
        filterDialog = currentDialog
        // Preselects the view model's current page so the sheet opens on the active category.
        currentDialog.selectedCategory = viewModel.page
        currentDialog.show(childFragmentManager, "search_filter")
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.image_view_back -> findNavController().navigateUp()
            R.id.image_view_clear_search_input -> clearSearchInput()
            R.id.image_view_filter -> openFilterDialog()
        }
    }

    class FilterSubmitListener(val fragment: SearchFragment) : FilterListener {
        override fun onSubmit(item: Any?) {
            val dialog = fragment.filterDialog
            // Choosing the category that is already active only closes the sheet, with no log and
            // no refresh.
            if (fragment.viewModel.page == dialog?.selectedCategory) {
                dialog?.dismiss()
                return
            }
            // A null selection or missing sheet falls back to page 0.
            fragment.viewModel.page = dialog?.selectedCategory ?: 0
            FirebaseTracker.logItemEvent(
                event = "search_filter_submit",
                itemCategory = fragment.viewModel.page.toString()
            )
            fragment.viewModel.refresh()
            // The active tint is applied after every real change, including a change to page 0.
            fragment.setFilterIconTint(1)
            dialog?.dismiss()
        }

    }

}
