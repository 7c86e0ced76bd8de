/*
 * Shows the locally stored skin files from LibSkinFilesViewModel in a two-column grid, and lets
 * the user preview one, select several for deletion, or import images. The view model's itemsLive
 * feeds the adapter, and its selection-mode LiveData shows or hides the selection bar. Clicks from
 * the adapter come back through onItemClick, which either toggles a selection in the view model or
 * navigates to the preview. The list refreshes when it is empty on bind, on swipe and on every
 * resume. Images picked through importLauncher are turned into URI strings and handed to the
 * importer screen.
 */
package com.cytetra.mcpe.craftmaster.screen.libs.skinFiles

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import app.contextutil.createAlertDialog
import app.contextutil.navigateWithAnim
import app.contextutil.navigateWithInterstitialAd
import app.libs.skinfiles.LibSkinFilesViewModel
import app.libs.skinfiles.SkinFilesAdapter
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import app.config.AppConfig
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.fragment_libs_skin_files.*
import java.util.Locale

class LibrarySkinFilesFragment : BaseFragment(), ItemClickListener, View.OnClickListener {

    companion object {}

    override fun getLayoutId(): Int = R.layout.fragment_libs_skin_files

    /**
     * Scoped to this fragment, so the list and the selection survive configuration changes and
     * view recreation.
     */
    private val viewModel: LibSkinFilesViewModel by viewModels()

    /**
     * Created on first use and kept for the fragment's life, not the view's. The fragment passes
     * itself as the click listener, so adapter clicks arrive in onItemClick.
     */
    private val adapter: SkinFilesAdapter by lazy {
        SkinFilesAdapter(ImageLoader.with(this), this)
    }

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is created. Results that are not RESULT_OK, or that carry no intent, are
     * dropped silently.
     */
    private val importLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { intent ->
                    handleImportIntent(intent)
                }
            }
        }

    override fun onViewsCreated() {
        selectedIndex = 2
    }

    override fun bindViews() {

        // Synthetic view lookups return null when the view is absent, so the first refresh only
        // starts when the list exists.
        if (list_item != null) {
            // Ako nema podataka, refreshuj
            if (viewModel.itemsLive.value.isNullOrEmpty()) {
                swipeRefreshLayout.isRefreshing = true
                viewModel.refresh()
            }
        }

        // Each emission replaces the adapter contents and stops the spinner. It then reapplies the
        // current selection mode and recounts the title, because the selection count text is only
        // refreshed here.
        viewModel.itemsLive.observe(viewLifecycleOwner) { items ->
            adapter.setItems(items)
            swipeRefreshLayout.isRefreshing = false
            viewModel.getSelectionMode().value?.let { adapter.setSelectionMode(it); updateSelectionTitle() }
            updateEmptyState(items.isEmpty())
        }

        // Drives only the adapter mode and the visibility of the selection bar; the count text is
        // set by the items observer.
        viewModel.getSelectionMode().observe(viewLifecycleOwner) { selecting ->
            adapter.setSelectionMode(selecting)
            if (selecting) {
                ViewUtils.show(layout_selection)
            } else {
                ViewUtils.hide(layout_selection)
            }

        }

    }

    override fun setupListeners() {
        // Rows where isAdItem is true span both columns and all others take one, so an ad row sits
        // alone on its line.
        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (isAdItem(position)) 2 else 1
            }
        }
        list_item.layoutManager = layoutManager
        setupAdapter(list_item, adapter)


        (list_item.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        swipeRefreshLayout.setOnRefreshListener { viewModel.refresh() }
        image_view_back.setOnClickListener(this)
        image_view_delete_selected.setOnClickListener(this)
        image_view_close_selected.setOnClickListener(this)
        btn_import.setOnClickListener(this)

        labelNoFile.text = getString(R.string.label_no_lib_file)
        notFoundTextMessage.text = getString(R.string.message_not_found_skin_file)
        labelTitle.text = getString(R.string.label_libs_files_skins)
        // The create button shows only when AppConfig.isEnabled(); its click listener is attached
        // either way.
        if (AppConfig.isEnabled()) {
            ViewUtils.show(create_btn)
        } else {
            ViewUtils.hide(create_btn)
        }
        create_btn.setOnClickListener {
            navigateWithAnim(
                R.id.action_open_skin_editor
            )
        }
    }

    override fun onDestroy() {
        importLauncher.unregister()
        super.onDestroy()
    }

    /**
     * The adapter is a fragment-level field that outlives the view, so it is detached here to drop
     * its hold on the destroyed RecyclerView. Safe calls are used because synthetic views may
     * already be null.
     */
    override fun onDestroyView() {
        swipeRefreshLayout?.setOnRefreshListener(null)
        list_item?.adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Waits until the view lifecycle is at least STARTED before refreshing; combined with
        // bindViews, a first visit can refresh twice.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.refresh()
        }
    }

    override fun onItemClick(
        holder: Any?,
        position: Int?,
        item: Any?,
        clickType: Int
    ) {
        // Clicks on anything other than a LocalFileEntity are ignored.
        if (item !is LocalFileEntity) return
        // For click type 2 the current selection mode decides between toggling the item and
        // opening the preview. Click type 4 always toggles, whatever the mode.
        when (clickType) {
            2 -> {
                if (viewModel.getSelectionMode().value == true) {
                    FirebaseTracker.logItemEvent(
                        event = "lib_sk_delete_file_selected",
                        itemName = item.name,
                        itemPosition = position,
                        itemId = item.uuid
                    )
                    viewModel.toggleSelection(item)
                } else {
                    FirebaseTracker.logItemEvent(
                        event = "lib_sk_file_selected",
                        itemName = item.name,
                        itemPosition = position,
                        itemId = item.uuid
                    )
                    // The entity goes to the preview screen under the key "skin_item", through the
                    // interstitial-ad navigation helper.
                    navigateWithInterstitialAd(
                        R.id.action_open_lib_skin_file_preview,
                        bundleOf("skin_item" to item)
                    ) // preview flow
                }
            }
            4 -> {
                FirebaseTracker.logItemEvent(
                    event = "lib_sk_delete_file_selected",
                    itemName = item.name,
                    itemPosition = position,
                    itemId = item.uuid
                )
                viewModel.toggleSelection(item)
            }

        }

    }

    /**
     * For example, a count of 0 hides the delete icon and a count of 3 shows it; the count is
     * formatted with the device locale.
     */
    private fun updateSelectionTitle() {
        val count = viewModel.getSelectedCount()
        labelSelectedTitle.text = String.format(
            Locale.getDefault(),
            getString(R.string.title_selected_count),
            count
        )
        if(count <=0){
            ViewUtils.hide(image_view_delete_selected)
        }else{
            ViewUtils.show(image_view_delete_selected)
        }
    }

    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            ViewUtils.show(layout_empty)
        } else {
            ViewUtils.hide(layout_empty)
        }

    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.image_view_back -> findNavController().navigateUp()
            R.id.image_view_delete_selected -> showDeleteDialog()
            R.id.image_view_close_selected -> onDeleteClose()
            R.id.btn_import -> launchFilePicker()
        }

    }


    private fun showDeleteDialog() {
        FirebaseTracker.logItemEvent("lib_sk_delete_file_pr")
        val count = viewModel.getSelectedCount()
        // The plural message is used only when count is above 1, so a count of 0 or 1 gets the
        // singular text.
        val message = String.format(
            Locale.getDefault(),
            getString(if ((count) > 1) R.string.message_alert_delete_items else R.string.message_alert_delete_item),
            count
        )


        // The dialog cannot be dismissed by back or an outside tap, so the user must press yes or
        // no. Only yes calls deleteSelectedItems.
        val customAlertDialog = createAlertDialog(requireContext())
        customAlertDialog.setTitle(getString(R.string.title_alert_delete_item))
            .setMessage(message)
            .setNegativeButton(
                getString(R.string.alert_no),
            ) { _, _ -> FirebaseTracker.logItemEvent("lib_sk_delete_file_cancel") }
            .setPositiveButton(
                getString(R.string.alert_yes),
            ) { _, _ ->
                FirebaseTracker.logItemEvent("lib_sk_delete_file_confirm")
                viewModel.deleteSelectedItems()
            }
            .setCancelable(false)


        // Stored in the shared alertDialog field rather than a local, so it can be reached outside
        // this method.
        alertDialog = customAlertDialog.create()
        alertDialog?.show()

    }

    private fun onDeleteClose() {
        FirebaseTracker.logItemEvent("lib_sk_delete_file_close")
        viewModel.clearSelection()
    }

// import
private fun launchFilePicker() {
    // Opens a GET_CONTENT picker for any image type with multiple selection allowed. Its result
    // comes back through importLauncher.
    FirebaseTracker.logItemEvent("lib_import_sk_file_pr")
    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true) // 👈 multiple selection
        type = "image/*"
    }
    importLauncher.launch(intent)
}

    /**
     * Pickers return multiple picks in clipData and a single pick in data, so both are read. Clip
     * items without a URI are skipped, and a result with neither returns without navigating.
     */
    private fun handleImportIntent(data: Intent) {
        val uris = mutableListOf<Uri>()
        val clipData = data.clipData
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
                clipData.getItemAt(i).uri?.let { uris.add(it) }
            }
        } else {
            val uri = data.data ?: return
            uris.add(uri)
        }

         openImporter(uris)
    }

    /**
     * The URIs go to the importer as a list of strings under the key "uris".
     */
    private fun openImporter(uris: List<Uri>) {
        navigateWithAnim(
            R.id.action_open_skin_importer,
            bundleOf("uris" to uris.map { it.toString() })
        )
    }
}
