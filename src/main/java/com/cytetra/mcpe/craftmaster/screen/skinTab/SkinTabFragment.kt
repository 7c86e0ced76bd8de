/*
 * Shows a pull-to-refresh list of skin sections backed by SkinTabViewModel and turns taps on that
 * list into navigation. bindViews starts a load only when the view model holds no items, then
 * observes the load state and the item list. Each list delivery goes to the adapter and replaces
 * its contents only while the state is REFRESHING. onItemClick chooses a destination from the
 * section type first and the item's class second, and logs an analytics event on most paths.
 * onDestroyView saves per-holder state and detaches listeners, image requests and the adapter
 * before calling super.
 */
package com.cytetra.mcpe.craftmaster.screen.skinTab

import app.norvatra.FirebaseTracker
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.callbacks.PositionMapper
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import app.constants.LoadState
import app.contextutil.navigateWithAnim
import app.contextutil.navigateWithInterstitialAd
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.fragment_skin_tabs.*
import skin.adapter.SkinAdapter
import skin.adapter.SkinTabViewModel

class SkinTabFragment : BaseFragment(), ItemClickListener, PositionMapper {
    private val viewModel by viewModels<SkinTabViewModel>()
    private val glideRequests by lazy { ImageLoader.with(this) }
    private val adapter by lazy { SkinAdapter(glideRequests, this, this) }
    override fun getLayoutId(): Int = R.layout.fragment_skin_tabs

    override fun onViewsCreated() {
        selectedIndex = 1
        adIds = arrayOf(4)
        adIndex = 5
    }

    override fun bindViews() {
        // A null or empty list triggers a refresh, so a view model that still holds items from an
        // earlier view is reused without reloading.
        if (viewModel.itemsLive.value.isNullOrEmpty()) {
            viewModel.refresh()
        }
        viewModel.state.observe(viewLifecycleOwner, ::onRefreshStateChanged)
        viewModel.itemsLive.observe(viewLifecycleOwner, ::onItemsLoaded)
    }

    private fun onRefreshStateChanged(state: LoadState){
        // The spinner stays visible only while the state is REFRESHING and hides for every other
        // state.
        swipe_refresh_layout.isRefreshing = state == LoadState.REFRESHING
    }
    private fun onItemsLoaded(list: List<Any>){
        // The replace flag is read from the state at the moment the list arrives, so lists
        // delivered during a refresh replace the contents. The footer is always off here.
        adapter.updateItems(
            list,
            replace = viewModel.state.value == LoadState.REFRESHING,
            footer = false
        )
        // Hides the spinner after every delivery, even if the state observer has not yet reported
        // a change.
        swipe_refresh_layout.isRefreshing = false
    }

    override fun setupListeners() {
        // The guards keep an existing layout manager and adapter if setupListeners runs again for
        // the same views.
        if (recycler_view.layoutManager == null) {
            recycler_view.layoutManager =
                LinearLayoutManager(context)
        }
        if (recycler_view.adapter == null) {
            setupAdapter(recycler_view, adapter)
        }
        swipe_refresh_layout.setOnRefreshListener { onRefresh() }
    }

    private fun onRefresh() {
        viewModel.refresh()
    }

    override fun onDestroyView() {
        // Hand each bound holder to the adapter before the views are torn down
        recycler_view.layoutManager?.also { layoutManager ->
            val lastVisibleItem = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            // findLastVisibleItemPosition returns -1 when no item is visible, which skips the
            // loop. Positions above the screen without a bound holder return null and are skipped
            // inside it.
            if (lastVisibleItem >= 0) {
                for (i in 0..lastVisibleItem) {
                    val view = recycler_view.findViewHolderForAdapterPosition(i)
                    if (view != null) {
                        // The position is mapped through getOriginalPosition, and -1 is passed
                        // when the mapping gives null.
                        val position = getOriginalPosition(i) ?: -1
                        adapter.saveScrollState(view, position)
                    }
                }
            }
        }
        // The adapter is held lazily by the fragment and can outlive this view. Clearing the
        // listener, the image requests and the recycler's adapter here releases the old views.
        swipe_refresh_layout.setOnRefreshListener(null)
        view?.also {
            glideRequests.clear(it)
        }
        recycler_view.adapter = null

        super.onDestroyView()
    }

    override fun mapPosition(position: Int): Int? = getOriginalPosition(position)
    /**
     * A null model stands for the "more sets" entry and opens the sets screen. A CategoryModel
     * opens its item list keyed by uuid and name, behind an interstitial. Any other type does
     * nothing.
     */
    fun onTagListSelected(model: Any?) {
        when (model) {
            null -> {
                FirebaseTracker.logItemEvent(
                    event = "skin_featured_more_sets_pr",
                    itemId = SkinAdapter.SkinSectionType.TAG_LIST.name
                )
                navigateWithAnim(R.id.action_open_skin_sets)
            }
            is CategoryModel ->{
                FirebaseTracker.logItemEvent(
                    event = "item_list_selected",
                    itemId = SkinAdapter.SkinSectionType.TAG_LIST.name,
                    itemListName = model.name,
                    itemCategory = model.id.toString()
                )
                navigateWithInterstitialAd(
                    R.id.action_open_skin_items, bundleOf(
                        "tag_uuid" to model.uuid,
                        "name" to model.name
                    )
                )
            }
        }
    }
    fun openSearch() {
        FirebaseTracker.logItemEvent(event = "search_box_skins_pr")
        navigateWithAnim(R.id.action_open_search_skins)
    }
    override fun onItemClick(
        viewType: Any?,
        position: Int?,
        item: Any?,
        id: Int
    ) {
        when (viewType) {
            // Opens the editor for this section whatever the item is, and logs no event.
            SkinAdapter.SkinSectionType.CREATE_NEW_SKIN -> {
                navigateWithAnim(R.id.action_open_skin_editor)
            }

            else -> {
                when (item) {
                    is SkinItemModel -> {
                        FirebaseTracker.logItemEvent(
                            event = "select_item",
                            itemSection = viewType?.toString(),
                            itemPosition = position,
                            itemName = item.name,
                            itemId = item.uuid
                        )
                        navigateWithInterstitialAd(R.id.action_open_skin_detail, bundleOf(
                            "skin_item" to item
                        ))
                    }
                    is SkinFeaturedItemModel -> {
                        // Featured items pass their see-all endpoints so the list screen can load
                        // them. No event is logged on this path.
                        navigateWithInterstitialAd(R.id.action_open_skin_items, bundleOf(
                            "name" to item.title,
                            "type" to item.dataType,
                            "items_url" to item.seeAllListApi,
                            "items_page_url" to item.seeAllPageApi
                        ))
                    }
                    else -> {
                        // Reached only when the item is neither model. ACTIONS opens search,
                        // TAG_LIST hands the item on, and any other section is ignored.
                        when (viewType) {
                            SkinAdapter.SkinSectionType.ACTIONS -> openSearch()
                            SkinAdapter.SkinSectionType.TAG_LIST -> onTagListSelected(item)
                        }
                    }
                }
            }
        }
    }
}
