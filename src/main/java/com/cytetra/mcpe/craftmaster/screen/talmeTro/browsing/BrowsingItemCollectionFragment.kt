/*
 * Shows a paged list of collections with pull-to-refresh, a sort picker and load-more paging. The
 * view model holds the cursor, sort key, load state and items; the fragment observes them and
 * pushes each item list into the adapter. The adapter and the sort sheet report clicks back
 * through onItemClick, which either opens a collection or applies a sort key and refreshes. The
 * SelectionState methods are handed to ViewUtils.attachLoadMore and answer with the view model's
 * loading flag, the adapter's item count and a loadMore call.
 */
package com.cytetra.mcpe.craftmaster.screen.talmeTro.browsing

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.BaseBottomSheet
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.callbacks.SelectionState
import app.browsing.collection.BrowsingItemCollectionViewModel
import app.browsing.collection.CollectionAdapter
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import app.constants.LoadState
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.fragment_browsing_item_collections.*
import kotlinx.coroutines.delay
import app.picker.SortPickerSheet
import app.norvatra.FirebaseTracker
import app.contextutil.ViewUtils
import app.contextutil.navigateWithInterstitialAd

class BrowsingItemCollectionFragment :
    BaseFragment(),
    View.OnClickListener,
    ItemClickListener,
    SelectionState {

    private val viewModel by viewModels<BrowsingItemCollectionViewModel>()
    private val adapter by lazy {
        CollectionAdapter(ImageLoader.with(this), this)
    }
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var sortPicker: BaseBottomSheet? = null

    override fun getLayoutId() = R.layout.fragment_browsing_item_collections

    override fun onViewsCreated() {
        selectedIndex = 2

        adIds = arrayOf(1)
        adIndex = 10

        // Yields -1 when the key is absent and null when there are no arguments; both leave the
        // sort button visible in setupListeners.
        viewModel.cursor = arguments?.getLong("user_id", -1)
    }

    override fun bindViews() {
        // Load the first page shortly after the view is shown if nothing is loaded yet
        if (viewModel.itemsLive.value.isNullOrEmpty()) {
            // The coroutine belongs to the view lifecycle, so the delayed refresh is dropped if
            // the view is destroyed within 300 ms.
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                delay(300)
                viewModel.refresh()
            }
        }

        viewModel.state.observe(viewLifecycleOwner) { loadState ->
            swipe_refresh_layout.isRefreshing = loadState == LoadState.REFRESHING
        }

        // The adapter gets the refreshing flag and the loading flag together with the items; the
        // spinner is then cleared for every delivered list.
        viewModel.itemsLive.observe(viewLifecycleOwner) { collections ->
            adapter.updateItems(
                collections,
                viewModel.state.value == LoadState.REFRESHING,
                viewModel.loading
            )
            swipe_refresh_layout.isRefreshing = false
        }

        viewModel.sort.observe(viewLifecycleOwner) { sort ->
            val tvSort = text_view_sort
            // Any key other than the two listed, null included, is labelled as newest.
            val sortText = when {
                sort == "top-like" -> getString(R.string.sort_by_top_like)
                sort == "top-down" -> getString(R.string.sort_by_top_download)
                else -> getString(R.string.sort_by_newest)
            }
            tvSort.text = sortText
        }

    }

    override fun setupListeners() {
        val name = arguments?.getString("name")
        if (!name.isNullOrEmpty()) {
            text_view_title.text = name
        }
        image_view_back.setOnClickListener(this)
        val floatingButton = btn_sort
        // A positive cursor hides sorting: a cursor of 42 hides the button, while -1 or null shows
        // it and wires its click.
        if (viewModel.cursor != null && viewModel.cursor!! > 0) {
            ViewUtils.hide(floatingButton)
        } else {
            ViewUtils.show(floatingButton)
            floatingButton.setOnClickListener(this)
        }

        val recyclerView = item_list.apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        setupAdapter(recyclerView, adapter)
        (recyclerView.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        swipe_refresh_layout.setOnRefreshListener { viewModel.refresh() }

        scrollListener = ViewUtils.attachLoadMore(recyclerView, this)
    }

    /**
     * Listeners, the adapter and the sheet are released before super, while the synthetic views
     * can still be reached; the safe calls cover views that are already gone.
     */
    override fun onDestroyView() {
        scrollListener?.let { listener ->
            item_list?.removeOnScrollListener(listener)
        }
        item_list?.adapter = null
        swipe_refresh_layout?.setOnRefreshListener(null)
        sortPicker?.dismissAllowingStateLoss()

        super.onDestroyView()
    }

    private fun showSortPicker() {
        // Sorting is blocked while a refresh or page load runs; any open sheet is dismissed first
        // so only one is shown.
        if (viewModel.state.value != LoadState.REFRESHING && viewModel.state.value != LoadState.LOADING_MORE) {
            sortPicker?.dismiss()
            sortPicker = SortPickerSheet.newInstance(this)
            sortPicker!!.show(parentFragmentManager, "col-sort-picker")
        }
    }

    /**
     * True only when the loading flag is set and neither a refresh nor a page load is in progress.
     */
    override fun isSelected() =
        viewModel.loading && viewModel.state.value != LoadState.LOADING_MORE && viewModel.state.value != LoadState.REFRESHING

    override fun onItemClick(type: Any?, layoutId: Int?, data: Any?, position: Int) {
        if (data is TalmeTroModel) {
            FirebaseTracker.logItemEvent(
                "select_collection",
                type.toString(),
                layoutId,
                null,
                data.name,
                data.id.toString()
            )
            navigateWithInterstitialAd(
                R.id.action_open_mod_collection_detail,
                bundleOf("collection" to data)
            )
        } else if (data == "newest" || data == "top-down" || data == "top-like") {
            sortPicker?.dismiss()
            viewModel.sort.value = (data as String)
            viewModel.refresh()
        }
    }

    /**
     * Reports the adapter's row count.
     */
    override fun getSelectedCount() = adapter.itemCount

    override fun clearSelection() {
        // Requests the next page.
        viewModel.loadMore()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_sort -> showSortPicker()
            R.id.image_view_back -> findNavController().navigateUp()
        }
    }

}
