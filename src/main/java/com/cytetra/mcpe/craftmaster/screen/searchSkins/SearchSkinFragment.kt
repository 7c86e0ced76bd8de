/*
 * Runs a skin search screen where a query is submitted from the keyboard search action, by
 * pull-to-refresh or by tapping a recent-search entry. Each of these paths stores the text in
 * `viewModel.query` and calls `viewModel.refresh()`. The view model's `state` LiveData drives the
 * swipe spinner, and `itemsLive` feeds a two-column grid adapter and switches on the empty
 * placeholder. `setupListeners` wires the input, grid and refresh listeners, `bindViews` attaches
 * the observers, and `onDestroyView` detaches the listeners and adapter before the view goes away.
 */
package com.cytetra.mcpe.craftmaster.screen.searchSkins

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.SkinItemAdapter
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import app.contextutil.navigateWithAnim
import app.contextutil.showResToast
import app.glide.ImageLoader
import app.norvatra.FirebaseTracker
import app.constants.LoadState
import app.viewmodel.searchskin.SearchSkinViewModel
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import kotlinx.coroutines.delay

class SearchSkinFragment : BaseFragment(), ItemClickListener, View.OnClickListener {
    /**
     * Kept in a field so `onDestroyView` can remove the same watcher instance it added.
     */
    private var searchTextWatcher: TextWatcher? = null

    private val viewModel: SearchSkinViewModel by viewModels()
    /**
     * Created once per fragment instance and reused when the view is recreated; `onDestroyView`
     * unbinds it from the list so the old RecyclerView is not held.
     */
    private val skinAdapter by lazy {
        SkinItemAdapter(ImageLoader.with(this), this, -1)
    }

    /**
     * A search starts only on the search action with non-blank text. Every action clears focus,
     * hides the keyboard and returns true to consume it, so actions such as Done also close the
     * keyboard without searching.
     */
    private val editorActionListener by lazy {
        TextView.OnEditorActionListener { textView, actionId, event ->
            if (
                actionId == EditorInfo.IME_ACTION_SEARCH
                && textView.text.toString().trim().isNotBlank()
            ) {
                // The text is read again from the search field and stored untrimmed, so "  stone "
                // reaches the view model with its spaces.
                val text = requireView().findViewById<EditText>(R.id.edit_text_search)
                    .text
                if (text != null && text.isNotBlank()) {
                    viewModel.query = text.toString()
                    viewModel.refresh()
                }
            }
            textView.clearFocus()
            ViewUtils.hideKeyboard(textView)
            true
        }
    }

    override fun onViewsCreated() {
        selectedIndex = 2
        adIds = arrayOf(2)
        adIndex = 8
    }

    override fun bindViews() {
        // Restores the spinner for a refresh already running when this view is created.
        if (viewModel.state.value == LoadState.REFRESHING) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                .isRefreshing = true
        }

        viewModel.state.observe(viewLifecycleOwner, ::onRefreshState)
        viewModel.itemsLive.observe(viewLifecycleOwner, ::onSearchResults)
    }

    private fun onRefreshState(state: LoadState?) {
        if (state == LoadState.REFRESHING) {
            val swipeRefreshLayout = requireView()
                .findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            if (!swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = true
            }
            ViewUtils.show(swipeRefreshLayout)
            // Hides the placeholder while loading; `onSearchResults` shows it again if the result
            // is empty.
            ViewUtils.hide(requireView().findViewById<LinearLayout>(R.id.layout_empty))
        }
    }

    private fun onSearchResults(items: List<Any>?) {
        // A null list is passed through to the adapter unchanged.
        skinAdapter.updateItems(items, true, false)
        // The spinner is stopped for every result, empty or not.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        if (items.isNullOrEmpty()) {
            showEmptyLayout()
        } else {
            showRefreshLayout()
        }
        val rv = requireView().findViewById<RecyclerView>(R.id.item_list)
        // Jumps back to the top for a new result only when the user is not mid-scroll; when the
        // state is NONE, the current position is kept.
        if (rv.scrollState == RecyclerView.SCROLL_STATE_IDLE && viewModel.state.value != LoadState.NONE) {
            rv.scrollToPosition(0)
        }
    }

    override fun setupListeners() {
        requireView()
            .findViewById<ImageView>(R.id.image_view_clear_search_input)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.image_view_back)
            .setOnClickListener(this)

        requireView().findViewById<EditText>(R.id.edit_text_search).apply {
            setOnEditorActionListener(editorActionListener)
            searchTextWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) = Unit

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                // The clear icon shows only while the input has a non-whitespace character, so "
                // " keeps it hidden.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!s.isNullOrBlank()) {
                        ViewUtils.show(requireView().findViewById<ImageView>(R.id.image_view_clear_search_input))
                    } else {
                        ViewUtils.hide(requireView().findViewById<ImageView>(R.id.image_view_clear_search_input))
                    }
                }
            }
            addTextChangedListener(searchTextWatcher)
        }

        val layoutManger = GridLayoutManager(context, 2)
        // Ad positions take both columns and skins take one, so skins pair up two per row between
        // full-width ads.
        layoutManger.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (isAdItem(position)) 2 else 1
            }
        }
        requireView()
            .findViewById<RecyclerView>(R.id.item_list)
            .also {
                it.layoutManager = layoutManger
                setupAdapter(it, skinAdapter)
            }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            .setOnRefreshListener(::onRefresh)

        // Open the keyboard shortly after start while there are no results yet
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Brings up the keyboard only when there are no results yet, so returning to a filled
            // list does not pop it open. The 400 ms wait runs after the screen has started.
            if (viewModel.itemsLive.value.isNullOrEmpty()) {
                delay(400)
                ViewUtils.showKeyboard(requireView().findViewById<EditText>(R.id.edit_text_search))
            }
        }
    }

    override fun onDestroyView() {
        // Listeners are removed before `super.onDestroyView()` while `requireView()` still returns
        // the view.
        searchTextWatcher?.also {
            requireView().findViewById<EditText>(R.id.edit_text_search)
                .removeTextChangedListener(it)
        }
        requireView().findViewById<EditText>(R.id.edit_text_search)
            ?.setOnEditorActionListener(null)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            ?.setOnRefreshListener(null)
        requireView().findViewById<RecyclerView>(R.id.item_list)
            ?.adapter = null
        super.onDestroyView()
    }

    private fun showEmptyLayout() {
        ViewUtils.show(requireView().findViewById<LinearLayout>(R.id.layout_empty))
    }

    private fun showRefreshLayout() {
        ViewUtils.show(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout))
    }

    private fun onRefresh() {
        val query = viewModel.query
        // A refresh with no stored query shows a toast and stops the spinner by hand, since no
        // result will arrive to stop it.
        if (query.isNullOrBlank()) {
            context?.let { showResToast(it, R.string.error_search_query_empty) }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                .isRefreshing = false
        } else {
            viewModel.refresh()
        }
    }

    private fun clearSearchInput() {
        FirebaseTracker.logItemEvent("search_clear_pr")
        // Setting empty text fires the watcher, which also hides the icon. `viewModel.query` is
        // left as it was, so a later pull-to-refresh repeats the previous search.
        requireView().findViewById<EditText>(R.id.edit_text_search).setText("")
        ViewUtils.hide(requireView().findViewById<ImageView>(R.id.image_view_clear_search_input))
    }

    override fun onItemClick(tab: Any?, tabIndex: Int?, item: Any?, index: Int) {
        // Tapping a skin logs the selection and opens its detail screen with the model under the
        // "skin_item" key.
        if (item != null && item is SkinItemModel) {
            FirebaseTracker.logItemEvent("select_item", tab?.toString(), tabIndex,
                itemName = item.name,
                itemId = item.uuid)
            navigateWithAnim(
                R.id.action_open_skin_detail,
                bundleOf("skin_item" to item)
            )
        } else if (tab == "recent_search" && item is String? && !item.isNullOrBlank()) {
            FirebaseTracker.logItemEvent("search_recent_pr", tab.toString(), tabIndex,
                itemValue = item)
            viewModel.query = item
            requireView().findViewById<EditText>(R.id.edit_text_search).setText(item)
            viewModel.refresh()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_clear_search_input -> {
                clearSearchInput()
            }

            // Back pops this screen off the navigation stack.
            R.id.image_view_back -> findNavController().navigateUp()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_skins
    }
}
