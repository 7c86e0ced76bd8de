/*
 * Shows the mod items of one collection, received as a serializable "collection" argument, in a
 * list where the user can select items and delete them. onViewsCreated puts that argument into the
 * view model, and bindViews observes the collection and the selection-mode flag, pushing each
 * change into the adapter and the selection bar. Item taps come back through onItemClick and
 * either toggle selection or open the item's detail screen. The delete button opens a confirmation
 * dialog whose yes button asks the view model to delete the selected items, and the close button
 * clears the selection.
 */
package com.cytetra.mcpe.craftmaster.screen.talmeTro.items

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.createAlertDialog
import app.contextutil.navigateWithInterstitialAd
import app.contextutil.ViewUtils.show
import app.contextutil.showResToast
import app.glide.ImageLoader
import app.talmetro.items.ModItemsAdapter
import app.talmetro.items.ModItemsCollectionViewModel
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import java.util.Locale

class ModItemsCollectionFragment : BaseFragment(), View.OnClickListener, ItemClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_mod_items_in_collection
    }

    override fun onViewsCreated() {
        selectedIndex = 2
        adIds = arrayOf(2)
        adIndex = 14
        // The safe cast turns a missing argument, or one of another type, into null rather than
        // throwing.
        viewModel.collection.value = arguments?.getSerializable("collection") as? TalmeTroModel
    }

    override fun bindViews() {
        viewModel.refreshCollectionData()
        viewModel.collection.observe(viewLifecycleOwner, this::onCollectionChanged)
        viewModel.getSelectionEnabled().observe(viewLifecycleOwner, this::onSelectionModeChanged)
    }

    override fun setupListeners() {
        view?.findViewById<ImageView>(R.id.image_view_back)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.text_view_collection_title)?.text =
            viewModel.collection.value?.name
        // With no collection, only the back button and the title (set to null) are wired up; the
        // list, adapter and selection-bar buttons are left unset.
        if (viewModel.collection.value == null) {
            context?.let { showResToast(it, R.string.ms_not_found_collection) }
            return
        }
        // Change animations are turned off right after this, so rows redrawn by selection toggles
        // update in place without a crossfade.
        view?.findViewById<RecyclerView>(R.id.item_list)
            ?.setLayoutManager(LinearLayoutManager(context))
        setupAdapter(requireView().findViewById(R.id.item_list), adapter)
        (view?.findViewById<RecyclerView>(R.id.item_list)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        view?.findViewById<ImageView>(R.id.image_view_close_selected)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.image_view_delete_selected)?.setOnClickListener(this)
    }

    override fun onDestroyView() {
        // The lazy adapter lives as long as the fragment, not the view, so detaching it here lets
        // the old RecyclerView be released.
        view?.findViewById<RecyclerView>(R.id.item_list)?.adapter = null
        super.onDestroyView()
    }

    private fun onCollectionChanged(collection: TalmeTroModel?) {
        // A null collection or null item list leaves the current rows unchanged.
        collection?.items?.let { adapter.submitItems(it) }
        // The selected-count label is refreshed on collection emissions only while selection mode
        // is on.
        if (viewModel.getSelectionEnabled().value == true)
            updateSelectedCount()
    }

    private fun onSelectionModeChanged(enabled: Boolean) {
        // The adapter's mode and the selection bar's visibility follow every emission of the flag.
        adapter.selectionMode = enabled
        if (enabled) {
            view?.findViewById<RelativeLayout>(R.id.layout_selection)?.show()
        } else {
            view?.findViewById<RelativeLayout>(R.id.layout_selection)?.hide()
        }
    }

    private fun updateSelectedCount() {
        val count = viewModel.getSelectedCount()
        view?.findViewById<TextView>(R.id.text_view_selected_count)?.text =
            String.format(Locale.getDefault(), getString(R.string.title_selected_count), count)
        // With zero selected, for example right after entering selection mode, the delete button
        // is hidden so an empty delete can't be started.
        if (count <= 0)
            view?.findViewById<View>(R.id.image_view_delete_selected)?.hide()
        else
            view?.findViewById<View>(R.id.image_view_delete_selected)?.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_back -> {
                findNavController().navigateUp()
            }

            R.id.image_view_delete_selected -> {
                showDeleteConfirmation()
            }

            R.id.image_view_close_selected -> {
                onCloseSelection()
            }
        }
    }

    private fun onCloseSelection() {
        FirebaseTracker.logItemEvent("lib_delete_item_close")
        viewModel.clearSelection()
    }

    private fun showDeleteConfirmation() {
        FirebaseTracker.logItemEvent("lib_delete_item_pr")
        val count = viewModel.getSelectedCount()
        // The count picks the wording: 1 uses the singular message and 2 or more the plural, with
        // the count formatted into either.
        val message = String.format(
            Locale.getDefault(), getString(
                if (count > 1)
                    R.string.message_alert_remove_items_collection
                else R.string.message_alert_remove_item_collection
            ), count
        )
        // Because the dialog isn't cancelable, only its two buttons close it.
        alertDialog = createAlertDialog(requireContext())
            .setTitle(getString(R.string.title_alert_remove_item_collection))
            .setMessage(message)
            .setNegativeButton(getString(R.string.alert_no), this::onDeleteCancel)
            .setPositiveButton(getString(R.string.alert_yes), this::onDeleteConfirm)
            .setCancelable(false).create()
        alertDialog?.show()
    }

    /**
     * Cancelling only logs the event; the selection and selection mode stay as they were.
     */
    private fun onDeleteCancel(dialog: DialogInterface, which: Int) {
        FirebaseTracker.logItemEvent("lib_delete_item_cancel")
    }

    private fun onDeleteConfirm(dialog: DialogInterface, which: Int) {
        FirebaseTracker.logItemEvent("lib_delete_item_confirm")
        viewModel.deleteSelectedItems()
    }

    /**
     * The owner is the fragment itself, so the view model is scoped to this fragment and uses the
     * fragment's own default factory and extras; the fallbacks below apply only to an owner
     * without a default factory.
     */
    private val parentOwner: Lazy<ViewModelStoreOwner> = lazy(LazyThreadSafetyMode.NONE) {
        this
    }
    private val viewModel: ModItemsCollectionViewModel by createViewModelLazy(
        ModItemsCollectionViewModel::class,
        storeProducer = { parentOwner.value.viewModelStore },
        extrasProducer = {
            (parentOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        },
        factoryProducer = {
            (parentOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: defaultViewModelProviderFactory
        },
    )

    private val adapter: ModItemsAdapter by lazy {
        ModItemsAdapter(ImageLoader.with(this), this)
    }

    /**
     * Checks run in order: data that isn't a ModItemModel is ignored, then action 4, then
     * selection mode, and only otherwise does it navigate to the detail screen with the item
     * passed as "mod_item".
     */
    override fun onItemClick(holder: Any?, position: Int?, data: Any?, viewId: Int) {
        if (data !is ModItemModel)
            return
        // action 4 always toggles the item's selection
        if (viewId == 4) {
            viewModel.toggleItemSelection(data)
            return
        }
        if (viewModel.getSelectionEnabled().value == true) {
            viewModel.toggleItemSelection(data)
            return
        }
        navigateWithInterstitialAd(
            R.id.action_open_mod_detail,
            bundleOf("mod_item" to data)
        )
    }
}
