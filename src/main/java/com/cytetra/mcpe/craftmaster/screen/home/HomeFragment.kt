/*
 * Shows the home screen: HomeViewModel loads a list of home sections, HomeAdapter renders them in
 * a RecyclerView, and each tap becomes an analytics event plus a navigation. Each time the view is
 * created, it sets fields inherited from BaseFragment, enqueues background work through
 * WorkEnqueuer and, on Android 13 and later, asks for notification permission. bindViews starts a
 * refresh only when no items are cached and then observes the load state and items. setupListeners
 * waits until the view is started, wires pull-to-refresh and attaches the adapter if none is
 * attached. The lazy adapter lives as long as the fragment instance, so onDestroyView saves row
 * scroll state and detaches it, and the next view attaches it again.
 */
package com.cytetra.mcpe.craftmaster.screen.home

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.WorkManager
import app.base.BaseBottomSheet
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.callbacks.PositionMapper
import app.repository.CategoryRepository
import app.constants.ApiSortMapper
import app.constants.LoadState
import app.contextutil.ViewUtils.hide
import app.contextutil.isNetworkAvailable
import app.contextutil.navigateWithAnim
import app.contextutil.navigateWithInterstitialAd
import app.contextutil.ViewUtils.show
import app.contextutil.showToast
import app.detail.adapter.HomeAdapter
import app.glide.ImageLoader
import app.glide.ImageLoader2
import app.repository.DataCacheRepository
import app.norvatra.FirebaseTracker
import app.work.WorkEnqueuer
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import home.HomeViewModel
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(), ItemClickListener, PositionMapper {

    // Released from both onDestroyView and onDestroy. Every step in releasePresenter is null-safe,
    // so releasing it twice does no harm.
    private var presenter: BaseBottomSheet? = null

    private val viewModel: HomeViewModel by viewModels()
    // Tied to this fragment's lifecycle and shared by the adapter and the error image;
    // onDestroyView clears its requests against the root view.
    private val glideRequests by lazy {
        ImageLoader.with(this)
    }
    // The fragment is passed as both ItemClickListener and PositionMapper, so row taps come back
    // to onItemClick and the adapter can translate positions through mapPosition.
    private val adapter by lazy {
        HomeAdapter(glideRequests, this, this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun onViewsCreated() {
        // These BaseFragment fields are set again on every view creation, before any items are
        // bound.
        selectedIndex = 1
        adIds = arrayOf(4, 8)
        adIndex = 5
        val enqueuer = WorkEnqueuer
        val workManager = WorkManager.getInstance(requireContext())
        // Called on every view creation, so returning to this screen enqueues the work again.
        enqueuer.enqueuePrepareBelbeNex(workManager)
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission()
        }
    }

    override fun bindViews() {
        // The ViewModel outlives the view, so on a return from another screen the cached items are
        // reused and no refetch happens. The spinner is turned on here because the state observer
        // is not attached yet.
        if (viewModel.homeItems.value.isNullOrEmpty()) {
            swipeRefresh.isRefreshing = true
            viewModel.refresh()
        }
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed. A
        // new view gets the latest value replayed at once.
        viewModel.state.observe(viewLifecycleOwner) { onStateChanged(it) }
        viewModel.homeItems.observe(viewLifecycleOwner) { onItemsChanged(it) }
    }

    override fun setupListeners() {

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // isLoading acts as a once-per-ViewModel flag: the first run copies the premium flag
            // into CategoryRepository and calls setLoading(true), so later view recreations skip
            // this step.
            if (!viewModel.isLoading) {
                CategoryRepository.getInstance()?.let {
                    // A missing DataCacheRepository instance counts as not premium.
                    val isPremium = DataCacheRepository.getInstance()?.isPremium() ?: false
                    it.isPremium = isPremium
                }
                viewModel.setLoading(true)
            }
            swipeRefresh.setOnRefreshListener {
                viewModel.refresh()
            }
            // These checks keep an adapter that is already attached from being replaced on a
            // second start.
            if (viewList.layoutManager == null) {
                viewList.layoutManager = LinearLayoutManager(context)
            }
            if (viewList.adapter == null) {
                setupAdapter(viewList, adapter)
            }
        }
    }

    override fun onDestroy() {
        releasePresenter()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Saves the scroll state of rows that currently have a bound view holder. Positions
        // without one return null and are skipped, and an unmapped position is saved as -1.
        val layoutManager = viewList.layoutManager
        if (layoutManager != null) {
            val count = layoutManager.itemCount
            for (i in 0..count) {
                val itemView = viewList.findViewHolderForAdapterPosition(i)
                if (itemView != null) {
                    val originalPosition = getOriginalPosition(i)
                    adapter.saveScrollState(itemView, originalPosition ?: -1)
                }
            }
        }
        swipeRefresh.setOnRefreshListener(null)
        view?.let { glideRequests.clear(it) }
        releasePresenter()
        // Detaching the adapter lets the destroyed RecyclerView be released while the fragment
        // keeps the adapter for the next view.
        viewList.adapter = null
        super.onDestroyView()
    }

    // Delegates to BaseFragment's getOriginalPosition and may return null.
    override fun mapPosition(position: Int): Int? {
        val originalPosition = getOriginalPosition(position)
        return originalPosition
    }

    // When items are already shown, the list stays visible and the only feedback is a toast when
    // offline. Otherwise the full error layout appears, with maintenance text if the device is
    // connected or network text if it is not.
    private fun showErrorState() {
        val isConnected = isNetworkAvailable(requireContext())
        if (viewModel.homeItems.value.isNullOrEmpty().not()) {
            if (!isConnected) {
                showToast(requireContext(), "Connection error. Unable to connect with the server. Please check your internet connection and try again!")
            }
            return
        }
        ImageLoader2.load(glideRequests, R.drawable.ic_maintenance, imgMessage)
        layout_error.show()
        if (isConnected) {
            tvMessageTitle.text = getString(R.string.error_server_is_maintenance_title)
            tvMessageDes.text = getString(R.string.error_server_is_maintenance_ms)
        } else {
            tvMessageTitle.text = getString(R.string.error_network_title)
            tvMessageDes.text = "Connection error. Unable to connect with the server. Please check your internet connection and try again!"
        }
    }

    // States outside these branches are ignored and leave the spinner as it is.
    private fun onStateChanged(state: LoadState?) {
        when (state) {
            LoadState.DONE, LoadState.NONE -> {
                layout_error.hide()
                swipeRefresh.isRefreshing = false
            }

            LoadState.REFRESHING, LoadState.LOADING -> swipeRefresh.isRefreshing =
                true

            LoadState.ERROR_INTERNET_CONNECTION -> {
                showErrorState()
                swipeRefresh.isRefreshing = false
            }

            else -> {}
        }
    }

    // A null or empty list leaves the current content and any error layout unchanged.
    private fun onItemsChanged(list: List<HomeItemModel>?) {
        if (list.isNullOrEmpty()) return
        layout_error.hide()
        adapter.setItems(list)
    }

    // The integer source picks the branch, and the branches are tested in order, each one
    // returning. The ModItemModel check runs for every source not handled earlier (0, 6, 4, 8).
    // For example, a ModItemModel tapped with source 3 opens mod detail and never reaches the
    // category branch.
    override fun onItemClick(
        source: Any?,
        childTag: Int?,
        item: Any?,
        position: Int
    ) {
        // For the header source, childTag chooses between opening the subscription screen and
        // showing the upgrade-success alert.
        if (source == 0) {
            when (childTag) {
                R.id.image_up_premium -> {
                    FirebaseTracker.logItemEvent(
                        "home_up_premium_pr",
                    )
                    navigateWithAnim(R.id.action_open_subscription)
                }

                R.id.animation_view -> {
                    showAlertRes(R.string.upgrade_premium_success)
                }
            }
            return
        }
        if (source == 6) {
            FirebaseTracker.logItemEvent(
                "search_box_items_pr",
            )
            navigateWithAnim(R.id.action_open_search_mod_items)
            return
        }

        // A TalmeTroModel opens that collection's detail with the item in the bundle. A
        // HomeItemModel opens the collection browser with no arguments.
        if (source == 4) {
            if (item is TalmeTroModel) {
                val ui = source.toString()
                FirebaseTracker.logItemEvent(
                    "select_collection",
                    itemSection = ui,
                    itemPosition = childTag,
                    itemName = item.name,
                    itemId = item.id.toString()
                )
                navigateWithInterstitialAd(R.id.action_open_mod_collection_detail, bundleOf("collection" to item))
                return
            }
            if (item is HomeItemModel) {
                val ui = source.toString()
                FirebaseTracker.logItemEvent(
                    "select_collection",
                    itemSection = ui,
                    itemPosition = childTag,
                    itemListName = item.title,
                    itemCategory = item.type
                )
                navigateWithInterstitialAd(R.id.action_open_browsing_item_collections)
            }
            return
        }

        if (source == 8) {
            if (item is HomeItemModel) {
                val uiItem = source.toString()
                FirebaseTracker.logItemEvent(
                    "home_collection_float_pr",
                    itemSection = uiItem,
                    itemPosition = childTag,
                    itemListName = item.title,
                    itemCategory = item.type
                )

                // Only the first collection is passed; if collections is null, null is stored
                // under "collection".
                val collection = item.collections?.first()
                navigateWithInterstitialAd(R.id.action_open_mod_collection_float, bundleOf("collection" to collection))
            }
            return
        }

        if (item is ModItemModel) {
            FirebaseTracker.logItemEvent(
                "select_item",
                itemSection = source?.toString(),
                itemPosition = childTag,
                itemName = item.name,
                itemId = item.id.toString(),
            )
            navigateWithInterstitialAd(R.id.action_open_mod_detail, bundleOf("mod_item" to item))
            return
        }

        // cateId is converted to Int for the bundle. The analytics category falls back to
        // item.type when there is no id. For example, cateId "12" logs category "12" and passes
        // cat_id 12.
        if ((source == 3 || source == 7) && item is HomeItemModel) {
            val categoryId = item.cateId?.toInt()
            val name = item.title
            val platformTag = source.toString()
            val category = categoryId?.toString() ?: item.type

            FirebaseTracker.logItemEvent(
                "select_item",
                itemSection = platformTag,
                itemListName = name,
                itemCategory = category
            )

            // The sort value is passed only when dataType is present; otherwise "type" is null in
            // the bundle.
            val typeMapper = if (item.dataType != null) {
                ApiSortMapper.toSortValue(item.dataType!!)
            } else {
                null
            }
            navigateWithInterstitialAd(
                R.id.action_open_mod_items,
                bundleOf(
                    "cat_id" to categoryId,
                    "name" to name,
                    "type" to typeMapper,
                    "items_url" to item.seeAllListApi,
                    "items_page_url" to item.seeAllPageApi
                )
            )
            return
        }

        // A category tap always opens the list sorted as "most_downloaded".
        if (source == 2 && item is CategoryModel) {
            val platformTag = source.toString()
            val category = item.id.toString()
            FirebaseTracker.logItemEvent(
                "item_list_selected",
                itemSection = platformTag,
                itemListName = item.name,
                itemCategory = category
            )
            navigateWithInterstitialAd(
                R.id.action_open_mod_items,
                bundleOf("cat_id" to item.id, "name" to item.name, "type" to "most_downloaded")
            )
            return
        }

        // Opens the user profile dialog with the tapped UserModel.
        if (source == 5 && item is UserModel) {
            FirebaseTracker.logItemEvent(
                "user_item_pr",
            )
            navigateWithAnim(R.id.action_open_user_profile_dialog, bundleOf("user" to item))
            return
        }
    }

    private fun requestNotificationPermission() {
        val permission = android.Manifest.permission.POST_NOTIFICATIONS
        val ctx = requireContext()
        if (ContextCompat.checkSelfPermission(ctx, permission)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // The request goes through the activity with request code 0, so the result is
            // delivered to the activity, not to this fragment.
            requireActivity().requestPermissions(arrayOf(permission), 0)
        }
    }

    // The dismiss listener and view cache are cleared before the reference is dropped.
    private fun releasePresenter() {
        presenter?.dialog?.setOnDismissListener(null)
        presenter?.clearViewCache()
        presenter = null
    }


}
