/*
 * Shows a refreshable, paged list of skin sets backed by ElvaBexViewModel. The view model's
 * itemsLive feeds SkinSetAdapter through the observer set up in bindViews, and that observer also
 * stops the swipe spinner; a pull, or the first start with no items, calls refresh. The fragment
 * hands itself to ViewUtils.attachLoadMore as a SelectionState, so isSelected, getSelectedCount
 * and clearSelection report load state and item count and ask for the next page through loadMore.
 * Clicking a CategoryModel logs an event and navigates to that tag's skin items.
 */
package com.cytetra.mcpe.craftmaster.screen.elvaBex

import skin.adapter.SkinAdapter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.callbacks.SelectionState
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import app.contextutil.ViewUtils
import app.contextutil.navigateWithInterstitialAd
import app.norvatra.FirebaseTracker
import app.glide.ImageLoader
import kotlinx.coroutines.delay
import app.constants.LoadState
import app.elvabex.SkinSetAdapter
import app.elvabex.ElvaBexViewModel
import com.cytetra.mcpe.craftmaster.R.id as ViewIds

class ElvaBexFragment : BaseFragment(), ItemClickListener, View.OnClickListener, SelectionState {

    private val viewModel: ElvaBexViewModel by viewModels()
    /**
     * Created lazily on first use and kept by the fragment across views, which is why
     * onDestroyView detaches it from the RecyclerView.
     */
    private val adapter: SkinSetAdapter by lazy { SkinSetAdapter(ImageLoader.with(this), this) }
    /**
     * Holds the listener returned by attachLoadMore so onDestroyView can remove that same
     * instance.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun bindViews() {

        // Only when no items are loaded yet (null or empty list), it waits 300 ms, then refreshes
        // and shows the spinner; a recreated view whose view model already holds items skips the
        // reload.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            if (viewModel.itemsLive.value.isNullOrEmpty()) {
                delay(300)
                viewModel.refresh()
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
            }
        }

        viewModel.state.observe(viewLifecycleOwner) { state ->
        }
        // Each new list goes to the adapter with a flag for whether the state is REFRESHING and
        // the view model's loading flag; any emission, including an empty list, ends the
        // pull-to-refresh spinner.
        viewModel.itemsLive.observe(viewLifecycleOwner) { items ->
            adapter.updateItems(
                items,
                viewModel.state.value == LoadState.REFRESHING,
                viewModel.loading
            )
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
        }
    }

    override fun setupListeners() {
        requireView().findViewById<ImageView>(ViewIds.image_view_back).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.textViewTitle).text = "Skin Sets"
        requireView().findViewById<RecyclerView>(ViewIds.itemList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ElvaBexFragment.adapter
        }
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener {
            viewModel.refresh()
        }
        // The fragment itself is the SelectionState the load-more listener is given.
        scrollListener = ViewUtils.attachLoadMore(
            requireView().findViewById<RecyclerView>(ViewIds.itemList),
            this
        )
    }

    /**
     * Detaches the scroll listener, adapter and refresh listener before the view goes away, since
     * the fragment and its lazy adapter outlive the view.
     */
    override fun onDestroyView() {
        scrollListener?.let {
            view?.findViewById<RecyclerView>(ViewIds.itemList)?.removeOnScrollListener(it)
        }
        view?.findViewById<RecyclerView>(ViewIds.itemList)?.adapter = null
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener(null)
        super.onDestroyView()
    }

    override fun isSelected(): Boolean {
        // True only while loading is set and the state is neither LOADING_MORE nor REFRESHING; for
        // example, loading=true with state REFRESHING gives false.
        return viewModel.loading && viewModel.state.value != LoadState.LOADING_MORE && viewModel.state.value != LoadState.REFRESHING
    }

    override fun onItemClick(source: Any?, position: Int?, any: Any?, itemViewType: Int) {
        // Only CategoryModel payloads act; any other value is ignored.
        when (any) {
            is CategoryModel -> {
                FirebaseTracker.logItemEvent(
                    "item_list_selected",
                    SkinAdapter.SkinSectionType.TAG_LIST.name,
                    itemCategory = any.id.toString(),
                    itemListName = any.name
                )
                // The category's uuid and name reach the skin items screen under the keys
                // "tag_uuid" and "name".
                navigateWithInterstitialAd(
                    R.id.action_open_skin_items,
                    bundleOf(
                        "tag_uuid" to any.uuid,
                        "name" to any.name
                    )
                )
            }
        }
    }

    override fun getSelectedCount(): Int {
        // Current item count, or 0 before the first list arrives.
        return viewModel.itemsLive.value?.size ?: 0
    }

    override fun clearSelection() {
        // Requests the next page from the view model.
        viewModel.loadMore()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_back -> {
                findNavController()?.navigateUp()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_skin_sets
}
