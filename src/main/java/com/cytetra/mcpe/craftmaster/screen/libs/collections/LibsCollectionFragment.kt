/*
 * Shows a list of library collections in a swipe-to-refresh list and opens a collection's detail
 * screen when one is tapped. The view model's itemsLive feeds onCollectionsChanged, which refills
 * the adapter, stops the refresh spinner and switches the empty-state layout. Data is requested on
 * every resume after a short delay, and again on each swipe. Taps log an analytics event and then
 * navigate with an interstitial ad.
 */
package com.cytetra.mcpe.craftmaster.screen.libs.collections

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.navigateWithInterstitialAd
import app.contextutil.ViewUtils.show
import app.glide.ImageLoader
import app.norvatra.FirebaseTracker
import app.ui.collections.LibCollectionViewModel
import app.ui.collections.TalmeTroAdapter
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity
import com.cytetra.mcpe.craftmaster.repository.model.toModel
import kotlinx.android.synthetic.main.fragment_libs_collection.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LibsCollectionFragment : BaseFragment(), ItemClickListener {

    private val viewModel by viewModels<LibCollectionViewModel>()
    /**
     * Lazy creation defers requireContext until first use, when the fragment is attached; the
     * instance lasts as long as the fragment, so it outlives each view, and onDestroyView only
     * detaches it from the list.
     */
    private val adapter by lazy {
        TalmeTroAdapter(ImageLoader.with(requireContext()), this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_libs_collection

    override fun onViewsCreated() {
        adIds = arrayOf(1)
        adIndex = 8
    }

    override fun bindViews() {
        // The spinner stays on until the first emission reaches onCollectionsChanged.
        swipe_refresh.isRefreshing = true
        viewModel.itemsLive.observe(viewLifecycleOwner) { collections ->
            onCollectionsChanged(collections)
        }
    }

    /**
     * Every emission clears the refresh spinner, an empty one too, so a failed or empty fetch does
     * not leave it spinning; an empty list shows layout_empty.
     */
    private fun onCollectionsChanged(collections: List<Any>) {
        adapter.updateItems(collections, false, false)
        swipe_refresh.isRefreshing = false
        setEmptyStateVisible(collections.isEmpty())
    }

    override fun setupListeners() {
        text_title.text = getString(R.string.label_libs_collection_owner)
        image_back.setOnClickListener { onNavigateUpClicked(it) }
        list_item.layoutManager = LinearLayoutManager(context)
        setupAdapter(list_item, adapter)
        swipe_refresh.setOnRefreshListener { onRefreshRequested() }
    }

    private fun onNavigateUpClicked(view: View) {
        findNavController().navigateUp()
    }

    private fun onRefreshRequested() {
        viewModel.fetch()
    }

    private fun setEmptyStateVisible(visible: Boolean) {
        if (visible) {
            layout_empty.show()
        } else {
            layout_empty.hide()
        }
    }

    override fun onDestroyView() {
        // Clearing these lets the old views drop the adapter and the refresh callback once the
        // view is gone.
        list_item?.adapter = null
        swipe_refresh?.setOnRefreshListener(null)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Because the coroutine runs in the view's lifecycle scope, a fetch still waiting out the
        // 200 ms delay is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(200)
            viewModel.fetch()
        }
    }

    override fun onItemClick(view: Any?, position: Int?, item: Any?, revision: Int) {
        // Taps on items of any other type do nothing.
        if (item is TalmeTroEntity) {
            FirebaseTracker.logItemEvent(
                "select_collection",
                "libs",
                position,
                itemName = item.name,
                itemId = item.id.toString()
            )
            navigateWithInterstitialAd(
                R.id.action_open_mod_collection_detail,
                bundleOf(
                    "collection" to item.toModel(),
                    "from_lib" to true
                )
            )
        }
    }

}
