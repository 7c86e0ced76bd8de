/*
 * Shows the user's library skins in a two-column grid backed by LibSkinViewModel, with
 * pull-to-refresh, an empty-state panel and a multi-select delete mode. The view model's item list
 * and selection-mode LiveData feed the adapter, the empty panel and the selection toolbar. Item
 * taps come back from the adapter through onItemClick, and toolbar taps go through onClick.
 * Deleting requires a confirmation dialog before deleteSelected runs on the view model.
 */
package com.cytetra.mcpe.craftmaster.screen.libs.skins

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.createAlertDialog
import app.contextutil.navigateWithInterstitialAd
import app.contextutil.ViewUtils.show
import app.skin.LibSkinViewModel
import app.adapter.SkinItemAdapter
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import app.glide.ImageLoader
import java.util.Locale

class LibrarySkinFragment : BaseFragment(), ItemClickListener, View.OnClickListener {
    private val _viewModel by viewModels<LibSkinViewModel>()
    /**
     * The adapter gets this fragment as its ItemClickListener, so item taps arrive in onItemClick.
     * Because it is a lazy field, the same adapter instance is reused when the view is recreated.
     */
    private val _adapter by lazy { SkinItemAdapter(ImageLoader.with(this), this) }

    val viewModel: LibSkinViewModel get() = _viewModel
    val adapter: SkinItemAdapter get() = _adapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<RecyclerView>(R.id.list_item)?.apply {
            // A refresh starts only when the list view exists and the view model holds no items. A
            // view model that already has items is therefore not reloaded.
            if (viewModel.itemsLive.value.isNullOrEmpty()) viewModel.refresh()
        }

    }

    override fun getLayoutId(): Int = R.layout.fragment_libs_skins

    override fun onViewsCreated() {
        selectedIndex = 2
    }

    override fun bindViews() {
        view?.findViewById<RecyclerView>(R.id.list_item)?.apply {
            // Same empty check as in onActivityCreated, but it also turns the spinner on so
            // loading is visible until the items observer turns it off.
            if (viewModel.itemsLive.value.isNullOrEmpty()) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    true
                viewModel.refresh()
            }
        }
        // Each emission replaces the adapter items, stops the spinner and toggles the empty panel,
        // so an empty list shows the "no skins" texts set in setupListeners.
        viewModel.itemsLive.observe(viewLifecycleOwner) { items ->
            adapter.setItems(items)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false

            // Selection mode is reapplied after setItems, so newly set items follow the current
            // mode and the count text stays current after a delete. This is skipped while the mode
            // has no value.
            viewModel.getSelectionMode().value?.let {
                adapter.setSelectionEnabled(it)
                updateSelectedCount()
            }

            updateEmptyState(items.isEmpty())
        }
        // Besides the adapter, this observer only shows or hides the selection toolbar. The
        // selected count is refreshed by the items observer.
        viewModel.getSelectionMode().observe(viewLifecycleOwner) { enable ->
            adapter.setSelectionEnabled(enable)
            val v = requireView().findViewById<RelativeLayout>(R.id.layout_selection)
            if (enable)
                v.show()
            else
                v.hide()
        }
    }

    override fun setupListeners() {
        val spanCount = 2
        val layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions for which isAdItem returns true span both columns, and every other
                // item takes one. An ad therefore fills a whole row, while skins sit two per row.
                return if (isAdItem(position)) spanCount else 1
            }
        }
        requireView().findViewById<RecyclerView>(R.id.list_item)
            .apply { this.layoutManager = layoutManager }
        setupAdapter(requireView().findViewById<RecyclerView>(R.id.list_item), adapter)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                viewModel.refresh()
            }
        requireView().findViewById<ImageView>(R.id.image_view_back).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.image_view_delete_selected)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.image_view_close_selected).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_title_empty_record).apply {
            text = getString(R.string.label_no_lib_skin)
        }
        requireView().findViewById<TextView>(R.id.tv_desc_empty_record).apply {
            text = getString(R.string.desc_no_lib_skin)
        }
        requireView().findViewById<TextView>(R.id.textView_title_toolbar).text =
            getString(R.string.libs_menu_your_skins)
    }

    override fun onDestroyView() {
        // The refresh listener is cleared and the adapter detached so the destroyed view keeps no
        // callbacks. The adapter itself lives on in the lazy field.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener(null)
        view?.findViewById<RecyclerView>(R.id.list_item)?.apply {
            adapter = null
        }
        super.onDestroyView()
    }

    private fun updateEmptyState(isEmpty: Boolean) {
        val emptyView = requireView().findViewById<LinearLayout>(R.id.layout_empty)
        if (isEmpty)
            emptyView.show()
        else
            emptyView.hide()
    }

    /**
     * Formats the count with the device locale. The delete icon is hidden at zero selected, so the
     * confirmation can only be opened from it when at least one item is selected.
     */
    private fun updateSelectedCount() {
        val selected = viewModel.countSelected()
        requireView().findViewById<TextView>(R.id.text_view_selected_count).text =
            String.format(
                Locale.getDefault(),
                getString(R.string.title_selected_count),
                selected
            )
        val ivDeleteSelected = requireView().findViewById<ImageView>(R.id.image_view_delete_selected)
        if (selected <= 0)
            ivDeleteSelected.hide()
        else
            ivDeleteSelected.show()
    }

    private fun showDeleteConfirmation() {
        FirebaseTracker.logItemEvent("lib_sk_delete_item_pr")
        val count = viewModel.countSelected()
        val message = String.format(
            Locale.getDefault(),
            getString(if (count > 1) R.string.message_alert_delete_items else R.string.message_alert_delete_item),
            count
        )
        // The dialog is non-cancelable, so it can only be closed with yes or no. Only yes calls
        // deleteSelected.
        alertDialog = createAlertDialog(requireContext())
            .setTitle(getString(R.string.title_alert_delete_item))
            .setMessage(message)
            .setNegativeButton(getString(R.string.alert_no)) { _, _ ->
                FirebaseTracker.logItemEvent("lib_sk_delete_item_cancel")
            }
            .setPositiveButton(getString(R.string.alert_yes)) { _, _ ->
                FirebaseTracker.logItemEvent("lib_sk_delete_item_confirm")
                viewModel.deleteSelected()
            }
            .setCancelable(false)
            .create()
        alertDialog?.show()
    }

    private fun closeSelection() {
        FirebaseTracker.logItemEvent("lib_sk_delete_item_close")
        // Only clears the selection in the view model. Any toolbar change follows from the
        // LiveData observers.
        viewModel.clearSelection()
    }

    override fun onItemClick(parent: Any?, position: Int?, view: Any?, action: Int) {
        // The view argument carries the clicked item model. A null value or anything other than a
        // SkinItemModel is ignored.
        if (view != null && view !is SkinItemModel) return
        if (view == null) return
        // With action 2, selection mode decides the outcome: toggle the item, or open the detail
        // screen with the item under "skin_item". Action 4 toggles in either mode, and any other
        // action does nothing.
        if (action == 2) {
            if (viewModel.getSelectionMode().value == true) {
                FirebaseTracker.logItemEvent(
                    "lib_sk_delete_item_selected",
                    itemPosition = position,
                    itemName = (view as SkinItemModel).name,
                    itemId = (view as SkinItemModel).uuid
                )
                viewModel.toggleSelection(view)
            } else {
                FirebaseTracker.logItemEvent(
                    "select_item",
                    itemPosition = position,
                    itemName = (view as SkinItemModel).name,
                    itemId = (view as SkinItemModel).uuid
                )
                navigateWithInterstitialAd(
                    R.id.action_open_skin_detail,
                    bundleOf("skin_item" to view)
                )
            }
        } else if (action == 4) {
            FirebaseTracker.logItemEvent(
                "lib_sk_delete_item_selected",
                itemPosition = position,
                itemName = (view as SkinItemModel).name,
                itemId = (view as SkinItemModel).uuid
            )

            viewModel.toggleSelection(view)
        }
    }

    override fun onClick(view: View?) {
        // Unknown ids fall through the when and are ignored.
        when (view?.id) {
            R.id.image_view_back -> findNavController().navigateUp()
            R.id.image_view_delete_selected -> showDeleteConfirmation()
            R.id.image_view_close_selected -> closeSelection()
        }
    }
}
