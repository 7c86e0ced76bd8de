/*
 * Shows one collection's items in a swipe-to-refresh list, with a header that fades in as the list
 * scrolls. The collection comes from the serialized "collection" argument only when the view model
 * has none yet, so a recreated view reuses the view model's copy. Items and load state reach the
 * adapter and the refresh spinner through view model LiveData, and tapping a ModItemModel logs an
 * event and then navigates to its detail screen. ScrollListener adds each scroll delta into the
 * fragment's scrollY field and turns that sum into the header's alpha.
 */
package com.cytetra.mcpe.craftmaster.screen.collectionFloat

import app.norvatra.FirebaseTracker
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import app.constants.LoadState
import app.contextutil.navigateWithInterstitialAd
import app.glide.ImageLoader
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.talmetro.mixed.MixedListAdapter
import e5.TalmeTroFloatViewModel

class TalmeTroFloatFragment :
    BaseFragment(),
    View.OnClickListener,
    ItemClickListener {

    val viewModel by viewModels<TalmeTroFloatViewModel>()
    private val glideRequests by lazy { ImageLoader.with(this) }
    private val adapter by lazy {
        MixedListAdapter(
            glideRequests,
            this
        )
    }

    private val scrollListener by lazy { ScrollListener(this) }

    /**
     * Running sum of vertical scroll deltas, written only by ScrollListener; the header alpha is
     * derived from it.
     */
    private var scrollY = 0

    override fun getLayoutId(): Int =
        R.layout.fragment_mod_collection_float

    override fun onViewsCreated() {
        selectedIndex = 3
        adIds = arrayOf(4)
        // Because of this null check, the argument is read and bound once per view model, not on
        // every view creation.
        if (viewModel.collection.value == null) {
            val collection = arguments?.getSerializable("collection") as TalmeTroModel?
            requireView().findViewById<TextView>(ViewIds.textTitle).text = collection?.name
            viewModel.collection.value = collection
            viewModel.bindCollection(collection)
        }
        // Sets the title again so it is also shown when the collection was already held by the
        // view model.
        requireView().findViewById<TextView>(ViewIds.textTitle).text = viewModel.collection.value?.name
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener { viewModel.getCollectionDetail() }
    }

    override fun bindViews() {
        viewModel.itemsLive.observe(viewLifecycleOwner) { items ->
            adapter.submitItems(items)
        }
        // The spinner is shown only while the state is REFRESHING; any other state hides it.
        viewModel.state.observe(viewLifecycleOwner) { loadState ->
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing =
                loadState === LoadState.REFRESHING
        }
    }

    override fun setupListeners() {
        requireView().findViewById<ImageView>(ViewIds.btnBack).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(ViewIds.viewList).layoutManager =
            LinearLayoutManager(requireContext())
        setupAdapter(requireView().findViewById<RecyclerView>(ViewIds.viewList), adapter)
        requireView().findViewById<RecyclerView>(ViewIds.viewList).addOnScrollListener(scrollListener)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener {
            viewModel.getCollectionDetail()
        }
    }

    override fun onItemClick(
        context: Any?,
        position: Int?,
        item: Any?,
        itemViewType: Int
    ) {
        // Clicks on any other item type are ignored.
        if (item is ModItemModel) {
            FirebaseTracker.logItemEvent(
                "select_item",
                itemPosition = position,
                itemId = item.id.toString(),
                itemName = item.name,
                itemSection = "collection_float"
            )

            navigateWithInterstitialAd(
                R.id.action_open_mod_detail,
                bundleOf("mod_item" to item)
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                findNavController().popBackStack()
            }
        }
    }

    override fun onDestroyView() {
        // Setting NONE here means a new view that observes the state starts with the spinner
        // hidden.
        viewModel.state.value = LoadState.NONE
        // ScrollListener holds this fragment and the adapter was built with it as click listener,
        // so both are detached from the views before the view goes away.
        view?.findViewById<RecyclerView>(ViewIds.viewList)?.removeOnScrollListener(scrollListener)
        view?.findViewById<RecyclerView>(ViewIds.viewList)?.adapter = null
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener(null)
        super.onDestroyView()
    }

    internal class ScrollListener(private val fragment: TalmeTroFloatFragment) :
        RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            fragment.scrollY += dy
            var targetY = fragment.scrollY

            // Header fades in while the list scrolls from 250 to 400
            targetY = if (targetY <= 250) {
                0
            } else if (targetY > 400) {
                150
            } else if (targetY > 250) {
                targetY - 250
            } else {
                targetY
            }
            val alpha = targetY.toFloat() / 150.toFloat()
            // Skips the write when alpha is unchanged, which is the case for every scroll past 400
            // or below 250.
            if (alpha == fragment.requireView()
                    .findViewById<RelativeLayout>(ViewIds.viewHeader).alpha
            ) {
                return
            }
            fragment.requireView().findViewById<RelativeLayout>(ViewIds.viewHeader).alpha = alpha
        }
    }

}
