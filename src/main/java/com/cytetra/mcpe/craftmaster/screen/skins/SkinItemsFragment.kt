/*
 * Shows a two-column grid of skin items whose source is chosen from the fragment arguments copied
 * into SkinItemsViewModel, and lets the user open a skin or save all of them. The view model owns
 * the item list and load state: bindViews starts the first load and observes both, and the adapter
 * is redrawn from each new list. The fragment also passes itself to ViewUtils.attachLoadMore, and
 * its SelectionState methods map onto loading status, item count and loadMore. Listeners attached
 * in setupListeners are detached again in onDestroyView.
 */
package com.cytetra.mcpe.craftmaster.screen.skins

import app.adapter.SkinItemAdapter
import android.view.View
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
import app.base.BaseFragment
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import app.contextutil.ViewUtils
import app.contextutil.ViewUtils.hide
import app.contextutil.navigateWithInterstitialAd
import app.contextutil.ViewUtils.show
import app.contextutil.showToast
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.glide.ImageLoader
import kotlinx.coroutines.delay
import app.callbacks.ItemClickListener
import app.callbacks.SelectionState
import app.constants.LoadState
import app.norvatra.FirebaseTracker
import screen.skins.SkinItemsViewModel

class SkinItemsFragment : BaseFragment(), ItemClickListener, View.OnClickListener,
    SelectionState {
    override fun getLayoutId() = R.layout.fragment_skin_items

    private val viewModel: SkinItemsViewModel by viewModels()
    /**
     * Created lazily once per fragment instance, so the same adapter, with the items it holds, is
     * reused when the view is recreated.
     */
    private val adapter by lazy { SkinItemAdapter(ImageLoader.with(this), this, -1) }
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onViewsCreated() {
        selectedIndex = 2
        adIds = arrayOf(2)
        adIndex = 8
        viewModel.query = arguments?.getString("items_url")
        viewModel.userId = arguments?.getString("items_page_url")
        viewModel.filter = arguments?.getString("name")
        viewModel.category = arguments?.getString("tag_uuid")
        // With neither a query nor a user id, the list is driven by sort order instead; "type"
        // falls back to "newest".
        if (viewModel.query.isNullOrBlank() && viewModel.userId.isNullOrBlank()) {
            // Bundle.getInt yields 0 for a missing key, so categoryId is null only when there are
            // no arguments at all.
            val categoryId = arguments?.getInt("cat_id")
            viewModel.sortOrder.value = arguments?.getString("type") ?: "newest"
            FirebaseTracker.logScreenView(
                requireActivity(),
                getScreenName(),
                itemId = categoryId?.toString(),
                itemName = viewModel.filter ?: "items-installed"
            )
            return
        }
        FirebaseTracker.logScreenView(
            requireActivity(),
            getScreenName(),
            itemId = viewModel.query,
            itemName = viewModel.filter
        )
    }

    /**
     * True only during a load that is neither a load-more nor a refresh, meaning the initial load.
     */
    override fun isSelected(): Boolean =
        viewModel.loading && viewModel.state.value != LoadState.LOADING_MORE && viewModel.state.value != LoadState.REFRESHING

    /**
     * Reports how many items are loaded, or 0 before the first list arrives.
     */
    override fun getSelectedCount(): Int {
        return viewModel.itemsLive.value?.size ?: 0
    }

    /**
     * Requests the next page rather than clearing anything.
     */
    override fun clearSelection() {
        viewModel.loadMore()
    }

    override fun bindViews() {
        // Load the first page shortly after the view appears when nothing is loaded yet.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            val currentItems = viewModel.itemsLive.value
            // Skipped when the view model already holds items, for example after returning from
            // the detail screen, so the list is not reloaded.
            if (currentItems.isNullOrEmpty()) {
                delay(300)
                viewModel.refresh()
                // The spinner is turned on by hand because it is a programmatic refresh, not a
                // swipe; onItemsChanged turns it off.
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing =
                    true
            }
        }

        viewModel.state.observe(viewLifecycleOwner) { loadState ->
            onLoadStateChanged(loadState)
        }
        viewModel.itemsLive.observe(viewLifecycleOwner) { items ->
            onItemsChanged(items)
        }
    }

    override fun setupListeners() {
        requireView().findViewById<ImageView>(ViewIds.image_view_back).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.title).text = viewModel.filter ?: "Skins"

        val layoutManager = GridLayoutManager(context, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // A position the base class reports as an ad spans both columns; every other
                    // item takes one.
                    return if (isAdItem(position)) 2 else 1
                }
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.itemList).run {
            this.layoutManager = layoutManager
            setupAdapter(this, this@SkinItemsFragment.adapter)
        }
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
            .setOnRefreshListener {
                onRefreshRequested()
            }

        scrollListener =
            ViewUtils.attachLoadMore(requireView().findViewById<RecyclerView>(ViewIds.itemList), this)



        // Save-all is offered only when the list comes from a query.
        if (!viewModel.query.isNullOrBlank()) {
            requireView().findViewById<LinearLayout>(ViewIds.btn_save_all).run {
                show()
                setOnClickListener(this@SkinItemsFragment)
            }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.btn_save_all).hide()
        }

    }

    override fun onDestroyView() {
        scrollListener?.let {
            view?.findViewById<RecyclerView>(ViewIds.itemList)?.removeOnScrollListener(it)
        }
        // The adapter outlives the view, so it is detached here; otherwise it would keep the
        // destroyed RecyclerView referenced.
        view?.findViewById<RecyclerView>(ViewIds.itemList)?.adapter = null
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setOnRefreshListener(
            null
        )
        super.onDestroyView()
    }

    private fun onRefreshRequested() {
        viewModel.refresh()
    }

    private fun onItemsChanged(items: List<Any>?) {
        // The second flag tells the adapter whether this list is a refresh result, the third
        // whether loading is still under way.
        adapter.updateItems(
            items,
            viewModel.state.value == LoadState.REFRESHING,
            viewModel.loading
        )
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
    }

    private fun onLoadStateChanged(loadState: LoadState?) {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_back -> {
                findNavController().navigateUp()
            }

            R.id.btn_save_all -> {
                showSaveAllDialog()
            }
        }
    }

    /**
     * Confirming calls saveAllItems and shows the toast straight after that call returns;
     * cancelling does nothing.
     */
    private fun showSaveAllDialog() {
        showAlertDialog(
            getString(R.string.title_alert_save_all_items),
            getString(R.string.message_alert_save_all_items),
            { _, _ ->
                viewModel.saveAllItems()
                context?.let {
                    showToast(it, "Saved")
                }
            },
            { _, _ -> }
        )
    }

    override fun onItemClick(item: Any?, groupId: Int?, clickedItem: Any?, index: Int) {
        // Clicks on anything other than a SkinItemModel, such as ad rows, are ignored.
        clickedItem.takeIf { it is SkinItemModel }?.let {
            FirebaseTracker.logItemEvent(
                event = "select_item",
                itemSection = item?.toString(),
                itemPosition = groupId,
                itemName = (it as SkinItemModel).name,
                itemId = it.uuid
            )

            // The clicked model is handed to the detail screen under the "skin_item" key.
            navigateWithInterstitialAd(
                R.id.action_open_skin_detail,
                bundleOf("skin_item" to clickedItem)
            )
        }
    }
}
