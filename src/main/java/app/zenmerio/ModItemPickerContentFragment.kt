/*
 * A fragment lists mod items in one of two modes, chosen by its type string: "tab_items" shows the
 * library list and reveals search only past 20 items, while "tab_search" always shows the search
 * field. It reads a serialized collection from its arguments and hands it to
 * ModItemPickerViewModel. It then renders whatever itemsLive and state emit. Tapping an item adds
 * it to the collection and reveals the submit button, submitting calls saveItems, and a DONE state
 * hides the button and resets state to NONE. Search runs from the keyboard's search action, and
 * clearing it drops the query and reloads.
 */
package app.zenmerio

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.constants.LoadState
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.hideKeyboard
import app.contextutil.ViewUtils.invisible
import app.contextutil.observeFragmentAlerts
import app.contextutil.ViewUtils.show
import app.glide.ImageLoader
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import kotlinx.android.synthetic.main.fragment_mod_item_picker_content.*
import kotlinx.coroutines.delay

/**
 * Any type other than "tab_items" is treated as search mode for the screen name, hint and empty
 * state, but only "tab_search" forces the search field visible.
 */
class ModItemPickerContentFragment(val type: String = "tab_items") : BaseFragment(),
    ItemClickListener, View.OnClickListener {
    companion object Factory {
        /**
         * The tag becomes the type, and the collection travels as a Serializable under
         * "collection", which onViewsCreated reads back.
         */
        fun newInstance(collection: TalmeTroModel, tag: String) =
            ModItemPickerContentFragment(tag).apply {
                arguments = bundleOf(
                    "collection" to collection
                )
            }
    }

    private var searchTextWatcher: TextWatcher? = null
    override fun getScreenName(): String = if (type == "tab_items") { "ModItemLibPicker" } else { "ModItemSearchPicker" }
    override fun getLayoutId(): Int = R.layout.fragment_mod_item_picker_content

    private val viewModel: ModItemPickerViewModel by viewModels()
    /**
     * Built lazily once per fragment instance, with this fragment as the click listener so row
     * taps reach onItemClick.
     */
    private val adapter by lazy {
        CollectionAdapter(
            ImageLoader.with(this),
            this,
        )
    }

    /**
     * In "tab_items" mode, 21 items show the search field and 20 hide it. In search mode its
     * visibility is left to setupListeners.
     */
    private fun onItemsLoaded(items: List<Any>) {
        adapter.updateItems(items, false, false)
        swipe_refresh.isRefreshing = false
        if (type == "tab_items") {
            if (items.size > 20) {
                edit_text_search.show()
            } else {
                edit_text_search.hide()
            }
        }
        updateEmptyState(items.size)
    }

    /**
     * While loading, pull-to-refresh is disabled so a swipe cannot start a second refresh.
     */
    private fun onLoadStateChanged(it: LoadState?) {
        if (it == LoadState.LOADING) {
            progress_bar.show()
            text_view_submit.invisible()
            swipe_refresh.isEnabled = false
        } else {
            progress_bar.hide()
            text_view_submit.show()
            swipe_refresh.isEnabled = true
            // A search that ends without new items, such as a failed one, stops the spinner here.
            if (it == LoadState.NONE) swipe_refresh.isRefreshing = false
            if (it == LoadState.DONE) {
                btn_submit.hide()
                // Writing NONE re-emits through this observer, which takes the else branch again
                // and stops any refresh spinner.
                viewModel.state.value = LoadState.NONE
            }
        }
    }

    private fun onRefresh() {
        viewModel.refresh()
    }

    override fun onViewsCreated() {
        selectedIndex = 2
        // If the argument is missing or of another type, collection stays null, and bindViews then
        // returns without loading or observing anything.
        viewModel.collection.value = arguments?.getSerializable("collection") as? TalmeTroModel
        viewModel.selectedTab = type
    }

    override fun bindViews() {
        if (viewModel.collection.value == null) {
            return
        }
        // Initial load after a short delay
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            delay(300)
            viewModel.refresh()
        }
        viewModel.itemsLive.observe(viewLifecycleOwner) {
            onItemsLoaded(it)
        }
        viewModel.state.observe(viewLifecycleOwner) {
            onLoadStateChanged(it)
        }
        viewModel.events.observeFragmentAlerts(viewLifecycleOwner, this)
        // When items are already present, such as when the view is recreated with the same
        // ViewModel, the collection data is also refreshed alongside the delayed load.
        if (!viewModel.itemsLive.value.isNullOrEmpty()) {
            viewModel.refreshCollectionData(true)
        }
    }

    override fun setupListeners() {
        edit_text_search.hint = getString(if (type == "tab_items") { R.string.hint_search_your_item } else { R.string.hint_search })
        list_item.layoutManager = LinearLayoutManager(context)
        (list_item.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        setupAdapter(list_item, adapter)
        swipe_refresh.setOnRefreshListener {
            onRefresh()
        }
        btn_submit.setOnClickListener(this)
        image_view_clear_search_input.setOnClickListener(this)
        edit_text_search.setOnEditorActionListener(editorActionListener)
        searchTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrBlank()) {
                    image_view_clear_search_input.hide()
                } else {
                    image_view_clear_search_input.show()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
        edit_text_search.addTextChangedListener(searchTextWatcher)
        if (type == "tab_search") {
            edit_text_search.show()
        }
    }

    override fun onDestroyView() {
        if (searchTextWatcher != null) {
            edit_text_search.removeTextChangedListener(searchTextWatcher)
        }
        // Listeners and the adapter are detached before super so the destroyed views no longer
        // reference this fragment.
        list_item?.adapter = null
        swipe_refresh?.setOnRefreshListener(null)
        edit_text_search?.setOnEditorActionListener(null)
        super.onDestroyView()
    }

    private fun updateEmptyState(size: Int) {
        if (size > 0) {
            layout_empty.hide()
            return
        }
        if (type == "tab_items") {
            layout_empty.show()
            text_view_empty.text = getString(R.string.desc_no_lib_item_to_pick_to_collection)
        } else {
            // An empty search tab with no query shows nothing, so the "no results" message appears
            // only after an actual search.
            if (viewModel.searchQuery.isNullOrBlank()) {
                layout_empty.hide()
            } else {
                layout_empty.show()
                text_view_empty.text = getString(R.string.error_empty_search_result_message)
            }
        }
    }

    private fun clearSearch() {
        edit_text_search.setText("")
        image_view_clear_search_input.hide()
        // Nulling the query before refresh returns the list to its unfiltered contents.
        viewModel.searchQuery = null
        viewModel.refresh()
    }

    private fun submitSelection() {
        viewModel.saveItems()
    }

    override fun onItemClick(sender: Any?, position: Int?, item: Any?, action: Int) {
        // Only ModItemModel items are acted on, and the position is passed along with the item.
        if (item is ModItemModel) {
            btn_submit.show()
            viewModel.addItemToCollection(item, position)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> submitSelection()
            R.id.image_view_clear_search_input -> clearSearch()
        }
    }

    private val editorActionListener: TextView.OnEditorActionListener by lazy {
        // This listener is attached only to edit_text_search, so v and edit_text_search hold the
        // same text. The query is set only when that text is non-blank. Focus and keyboard are
        // cleared and true is returned for every action, so the event is always consumed.
        TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!v.text.toString().trim().isBlank()) {
                    if (!edit_text_search.text.isNullOrBlank()) {
                        viewModel.searchQuery = edit_text_search.text.toString()
                        viewModel.refresh()
                        swipe_refresh.isRefreshing = true
                    }
                }
            }
            v.clearFocus()
            v.hideKeyboard()
            return@OnEditorActionListener true
        }
    }
}
