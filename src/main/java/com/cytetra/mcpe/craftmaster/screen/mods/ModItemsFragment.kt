/*
 * Shows a swipe-refreshable, load-more list of mod items whose source comes from the navigation
 * arguments: a keyword, an items page URL, or a category or user id. onViewsCreated copies those
 * arguments into the view model and logs the screen view. setupListeners reads the same view-model
 * fields to set the title and to choose which of the sort and save-all buttons appear. bindViews
 * starts the first load and observes the list and the sort order. Item taps open the detail
 * screen, sort choices update sortOrder and reload, and onDestroyView detaches listeners and the
 * adapter.
 */
package com.cytetra.mcpe.craftmaster.screen.mods

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseBottomSheet
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.callbacks.SelectionState
import app.constants.LoadState
import app.constants.TopSortMapper
import app.contextutil.ViewUtils
import app.contextutil.navigateWithInterstitialAd
import app.contextutil.showToast
import app.glide.ImageLoader
import app.moditem.ModItemAdapter
import app.moditem.ModItemsViewModel
import app.picker.SortPickerSheet
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.R.id as ViewIdRes
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import kotlinx.coroutines.delay

class ModItemsFragment : BaseFragment(), ItemClickListener, View.OnClickListener, SelectionState {

    private val viewModel: ModItemsViewModel by viewModels()
    /**
     * Created lazily and kept for the fragment's lifetime, so it outlives each view; onDestroyView
     * therefore sets the RecyclerView's adapter to null.
     */
    private val adapter: ModItemAdapter by lazy {
        ModItemAdapter(
            glideRequests = ImageLoader.with(this),
            onItemClickListener = this
        )
    }

    /**
     * Holds the sort sheet now shown, so a new one can dismiss the old and onDestroyView can
     * dismiss it.
     */
    private var sortPicker: BaseBottomSheet? = null
    /**
     * Kept so onDestroyView can remove the same listener that attachLoadMore added.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null


    override fun getLayoutId(): Int =
        R.layout.fragment_mod_items

    override fun onViewsCreated() {
        selectedIndex = 2
        adIds = arrayOf(1)
        adIndex = 4
        val bundle = arguments
        // All three are null when no arguments were passed; tag and, later, filter both come from
        // the "name" argument.
        viewModel.keyword = bundle?.getString("items_url")
        viewModel.itemsPageUrl = bundle?.getString("items_page_url")
        viewModel.tag = bundle?.getString("name")

        // With neither keyword nor page URL, the list falls back to a category id or a user
        // cursor; a missing "user_id" yields -1.
        if (viewModel.keyword.isNullOrBlank() && viewModel.itemsPageUrl.isNullOrBlank()) {
            val catId = arguments?.getInt("cat_id")
            viewModel.cursorId = arguments?.getLong("user_id", -1L)
            // In this branch keyword and page URL are blank, so only hasCursor() and catId decide;
            // getInt returns 0 for a missing "cat_id", so catId is null only when arguments itself
            // is null.
            if (viewModel.hasCursor() || catId != null || !viewModel.keyword.isNullOrBlank() || !viewModel.itemsPageUrl.isNullOrBlank()) {

                // Sort defaults to "newest" when there is no "type" argument; the sortOrder
                // observer turns this value into the label.
                viewModel.sortOrder.value = arguments?.getString("type") ?: "newest"
                viewModel.filter = arguments?.getString("name")
                viewModel.pageNumber = catId
                FirebaseTracker.logScreenView(
                    requireActivity(),
                    getScreenName(),
                    itemId = catId?.toString(),
                    itemName = viewModel.filter ?: "items-installed"
                )
            } else {
                FirebaseTracker.logScreenView(
                    requireActivity(),
                    getScreenName()
                )
                showMessage("Sorry! We could not found your item. Please try again later.")
                return
            }
        } else {
            FirebaseTracker.logScreenView(
                requireActivity(),
                getScreenName(),
                itemId = viewModel.keyword,
                itemName = viewModel.tag
            )
        }
    }

    override fun bindViews() {
        // Load the first page after a short delay when nothing is shown yet
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // The view model outlives the view, so when the view is recreated the items it still
            // holds are reused and no new load starts.
            if (viewModel.itemsLive.value.isNullOrEmpty()) {
                delay(300)
                viewModel.loadItems()
                // The spinner is turned on here and turned off in updateItems when the next list
                // arrives.
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).isRefreshing = true
            }
        }

        viewModel.state.observe(viewLifecycleOwner) {
            onRefreshState(it)
        }
        viewModel.itemsLive.observe(viewLifecycleOwner) {
            updateItems(it)
        }
        viewModel.sortOrder.observe(viewLifecycleOwner) {
            updateSortLabel(it)
        }


    }

    override fun setupListeners() {

        requireView().findViewById<ImageView>(ViewIds.image_view_back).setOnClickListener(this)

        // The title follows the same source split as onViewsCreated: a category or cursor list
        // uses the "name" argument or filter; otherwise it uses the tag, or "Items" if that is
        // null.
        if (viewModel.keyword.isNullOrBlank() && viewModel.itemsPageUrl.isNullOrBlank()) {
            requireView().findViewById<TextView>(ViewIds.text_view_title).text =
                if (viewModel.hasCursor()) arguments?.getString("name") else viewModel.filter
        } else {
            requireView().findViewById<TextView>(ViewIds.text_view_title).text =
                viewModel.tag ?: "Items"
        }

        requireView().findViewById<RecyclerView>(ViewIds.item_list).layoutManager = LinearLayoutManager(context)

        setupAdapter(requireView().findViewById<RecyclerView>(ViewIds.item_list), adapter)

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).apply {
            setOnRefreshListener { refreshItems() }
        }
        scrollListener = ViewUtils.attachLoadMore(requireView().findViewById<RecyclerView>(ViewIds.item_list), this)

        // A keyword list shows only save-all; a list with neither page URL nor cursor shows only
        // sort; a page-URL or cursor list shows neither.
        if (!viewModel.keyword.isNullOrBlank()) {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.btn_sort))
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.btn_save_all)).also {
                requireView().findViewById<LinearLayout>(ViewIds.btn_save_all).setOnClickListener(this)
            }
        } else if (viewModel.itemsPageUrl.isNullOrBlank() && !viewModel.hasCursor()) {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.btn_save_all))
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.btn_sort)).also {
                requireView().findViewById<LinearLayout>(ViewIds.btn_sort).setOnClickListener(this)
            }
        } else {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.btn_save_all))
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.btn_sort))
        }
    }

    /**
     * Cleanup runs before super.onDestroyView, while requireView() still returns the view instead
     * of throwing.
     */
    override fun onDestroyView() {
        val listener = scrollListener
        if (listener != null) {
            requireView().findViewById<RecyclerView>(ViewIds.item_list)?.removeOnScrollListener(listener)
        }
        // Clearing the adapter lets the RecyclerView unregister from the long-lived adapter, so
        // the adapter does not keep the old view hierarchy alive.
        requireView().findViewById<RecyclerView>(ViewIds.item_list)?.apply {
            adapter = null
        }
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout)?.setOnRefreshListener(null)
        sortPicker?.dismissAllowingStateLoss()
        super.onDestroyView()
    }

    private fun onRefreshState(state: LoadState?) {

    }

    private fun updateItems(items: List<Any>?) {
        // The adapter gets the new list along with whether it comes from a refresh and whether a
        // load is still in progress; a null list is passed through as is.
        adapter.updateItems(items, viewModel.state.value == LoadState.REFRESHING, viewModel.loading)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).isRefreshing = false
    }

    private fun refreshItems() {
        viewModel.loadItems()
    }

    private fun updateSortLabel(order: String?) {
        // A null or unrecognized key shows the newest label.
        requireView().findViewById<TextView>(ViewIds.text_view_sort).text =
            when (order) {
                "most_liked" -> getString(R.string.sort_by_top_like)
                "most_downloaded" -> getString(R.string.sort_by_top_download)
                else -> getString(R.string.sort_by_newest)
            }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIdRes.image_view_back -> findNavController().navigateUp()
            ViewIdRes.btn_sort -> showSortPicker()
            ViewIdRes.btn_save_all -> showSaveAllDialog()
        }
    }

    private fun showSaveAllDialog() {
        val title = getString(R.string.title_alert_save_all_items)
        val message = getString(R.string.message_alert_save_all_items)
        // Confirming calls saveAllItems and shows the toast as soon as that call returns; the
        // cancel handler does nothing.
        showAlertDialog(
            title,
            message,
            { _, _ ->
                viewModel.saveAllItems()
                showToast(requireContext(), "Saved")
            },
            { _, _ -> }
        )
    }

    private fun showSortPicker() {
        // Opening is ignored while a refresh or load-more is running, so the order cannot change
        // in the middle of a load.
        if (viewModel.state.value == LoadState.REFRESHING || viewModel.state.value == LoadState.LOADING_MORE) return
        // Dismissing first means at most one sheet is held; the new sheet gets this fragment,
        // whose onItemClick handles the sort keys.
        sortPicker?.dismiss()
        sortPicker = SortPickerSheet.newInstance(this)
        sortPicker?.show(childFragmentManager, "mods-sort-picker")
    }

    override fun onItemClick(v: Any?, position: Int?, any: Any?, type: Int) {
        // Two kinds of click share this callback: a ModItemModel opens the detail screen with the
        // item under "mod_item", and a sort key changes the order; any other value is ignored. The
        // text of v becomes the analytics item section.
        if (any is ModItemModel) {
            val eventName = v?.toString()
            val item = any
            FirebaseTracker.logItemEvent(
                "select_item",
                itemSection = eventName,
                itemPosition = position,
                itemName = item.name,
                itemId = item.id.toString()
            )
            navigateWithInterstitialAd(
                ViewIdRes.action_open_mod_detail,
                args = bundleOf("mod_item" to any)
            )
        } else if (any == "newest" ||
            any == "top-down" ||
            any == "top-like"
        ) {
            // The key is converted by TopSortMapper before it is stored, so sortOrder holds the
            // mapped value that updateSortLabel compares against.
            sortPicker?.dismiss()
            viewModel.sortOrder.value = TopSortMapper.toSortValue(any as String)
            viewModel.loadItems()
        }
    }

    /**
     * True only while the view model reports loading and the state is neither a refresh nor a
     * load-more.
     */
    override fun isSelected(): Boolean =
        viewModel.loading
                && viewModel.state.value != LoadState.LOADING_MORE
                && viewModel.state.value != LoadState.REFRESHING

    /**
     * Returns the number of items now held, or 0 before any list arrives.
     */
    override fun getSelectedCount(): Int = viewModel.itemsLive.value?.size ?: 0

    /**
     * Delegates to reloadItems; no state of the fragment itself is reset here.
     */
    override fun clearSelection() {
        viewModel.reloadItems()
    }
}
