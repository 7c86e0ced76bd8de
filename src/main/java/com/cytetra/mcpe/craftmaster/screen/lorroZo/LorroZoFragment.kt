/*
 * Drives one mod's detail screen from LorroZoViewModel. The arguments pick which mod to load, and
 * the observers push the item, the comments and the related mods into LorroZoAdapter. The
 * adapter's clicks come back through onItemClick with a section code; for the brief row, the
 * tapped view id arrives in position. Sharing takes two steps: a URL is generated first, then the
 * share starts when loadState reaches DONE. Install and open arrive through the TalmeTroActions
 * callbacks: install saves the mod and enqueues its download, and open hands a server link or the
 * downloaded file to Minecraft. View-bound flags live on the fragment and the loaded data lives on
 * the ViewModel.
 */
package com.cytetra.mcpe.craftmaster.screen.lorroZo

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkManager
import ads.InterstitialManager
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.callbacks.TalmeTroActions
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.contextutil.createAlertDialog
import app.contextutil.getStoreUrl
import app.contextutil.isGameInstalled
import app.contextutil.navigateWithAnim
import app.contextutil.observeFragmentAlerts
import app.contextutil.openMinecraftStore
import app.contextutil.openUrl
import app.contextutil.showResToast
import app.contextutil.StartActivityAction
import app.glide.ImageLoader
import app.mod.detail.LorroZoAdapter
import app.norvatra.FirebaseTracker
import app.norvatra.NorvaTraBuilder
import app.repository.CategoryRepository
import app.soldario.LorroZoViewModel
import app.work.WorkEnqueuer
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ItemFile
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.screen.imagePreview.ImagePreviewActivity
import com.cytetra.mcpe.craftmaster.screen.reportItem.ReportItemActivity
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * The mod detail (target of action_open_mod_detail, arguments mod_item, mod_item_uuid or
 * mod_item_id): the sections of LorroZoAdapter over LorroZoViewModel, with like, bookmark, share,
 * rating and the install buttons (download through DownloadModWorker, open in Minecraft).
 */
class LorroZoFragment :
    BaseFragment(),
    ItemClickListener,
    View.OnClickListener,
    TalmeTroActions {

    /**
     * Scoped to the fragment, so it outlives view recreation; onViewsCreated and bindViews rely on
     * this to skip reloading.
     */
    private val viewModel: LorroZoViewModel by viewModels()
    private val glideRequests by lazy { ImageLoader.with(this) }
    /**
     * Created once per fragment and reattached to each new view's list; onDestroyView detaches it.
     */
    private val modAdapter: LorroZoAdapter by lazy { LorroZoAdapter(glideRequests, this, this) }
    private val workManager: WorkManager by lazy { WorkManager.getInstance(requireContext()) }
    /**
     * Both are passed to setMod with each item the ViewModel publishes. The description actions
     * set expanded, and onItemLongClick sets the line count.
     */
    private var expanded = false
    private var descriptionLines = 0

    override fun getLayoutId(): Int = R.layout.fragment_mod_detail

    override fun onViewsCreated() {
        adIds = arrayOf(4)
        // The arguments are read only into an empty ViewModel, so a recreated view keeps its state.
        if (viewModel.item.value != null || viewModel.itemId != null || !viewModel.itemUuid.isNullOrBlank()) return
        val item = arguments?.getSerializable("mod_item") as? ModItemModel
        if (item != null) viewModel.item.value = item
        // A mod_item_uuid argument takes precedence over the passed item's uuid.
        viewModel.itemUuid = arguments?.getString("mod_item_uuid") ?: item?.uuid
        // mod_item_id is accepted as any Number above 0: a Long 12 gives 12. A value of 0 or a
        // missing key falls back to the item's id, or to null when there is no item.
        viewModel.itemId = (arguments?.get("mod_item_id") as? Number)?.toInt()?.takeIf { it > 0 } ?: item?.id
        // When nothing identifies the mod, only a toast is shown and the screen stays open.
        if (item == null && viewModel.itemUuid.isNullOrBlank() && viewModel.itemId == null) {
            showResToast(requireContext(), R.string.mods_not_found_item)
        }
    }

    override fun setupListeners() {
        requireView().findViewById<View>(R.id.btn_back).setOnClickListener(this)
        val listView = requireView().findViewById<RecyclerView>(R.id.viewList)
        listView.layoutManager = LinearLayoutManager(requireContext())
        listView.adapter = modAdapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            viewModel.refresh()
        }
    }

    override fun bindViews() {
        // Loads only on the first bind; a recreated view reuses what the ViewModel holds.
        if (viewModel.comments.value.isNullOrEmpty() && viewModel.relatedItems.value.isNullOrEmpty()) {
            viewModel.refresh()
        }
        viewModel.state.observe(viewLifecycleOwner) {
            // The swipe spinner is on only in REFRESHING; every other state turns it off.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = it == LoadState.REFRESHING
        }
        viewModel.item.observe(viewLifecycleOwner) { item ->
            item ?: return@observe
            // The fragment-held expand state and line count go with every item, so a rebuilt view
            // restores them.
            modAdapter.setMod(item, expanded, descriptionLines)
            requireView().findViewById<TextView>(R.id.lbl_title).text = item.name
        }
        viewModel.comments.observe(viewLifecycleOwner) { modAdapter.setComments(it) }
        viewModel.relatedItems.observe(viewLifecycleOwner) { modAdapter.setModList(it) }
        viewModel.loadState.observe(viewLifecycleOwner) {
            val progress = requireView().findViewById<RelativeLayout>(R.id.layout_horizontal_progress)
            // Shares only when the progress was shown for this view, so a replayed DONE shares nothing.
            if (it == LoadState.DONE && progress.isVisible && !viewModel.shareUrl.isNullOrBlank()) {
                shareItem(viewModel.shareUrl)
            }
            // The progress is hidden after the share check on purpose: hiding it first would make
            // progress.isVisible false on DONE, and the share would never start.
            if (it == LoadState.LOADING) ViewUtils.show(progress) else ViewUtils.hide(progress)
        }
        viewModel.events.observeFragmentAlerts(viewLifecycleOwner, this)
    }

    override fun onDestroyView() {
        // A finished share state is not replayed to the next view.
        viewModel.loadState.value = LoadState.NONE
        // Detaches the destroyed RecyclerView from the fragment-lived adapter; the next view
        // reattaches it in setupListeners.
        view?.findViewById<RecyclerView>(R.id.viewList)?.adapter = null
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_back) findNavController().navigateUp()
    }

    override fun onItemClick(viewType: Any?, position: Int?, item: Any?, payload: Int) {
        // Section codes: 2 is a screenshot, 3 the brief row with the tapped view id in position, 4
        // the description, 5 the comments, and 9 a rating with a Float in item; any other code is
        // handled as a related mod.
        when (viewType) {
            // A screenshot: the full-screen preview of the mod's images, after any interstitial ad.
            2 -> position?.let {
                val preview = Intent(context, ImagePreviewActivity::class.java)
                    .putExtras(bundleOf("urls" to viewModel.item.value?.imageFiles, "position" to it))
                // The activity is held weakly, so the deferred start holds no strong reference to
                // it while the ad runs.
                val reference = WeakReference(requireActivity())
                InterstitialManager.show(reference, StartActivityAction(reference, preview))
            }
            3 -> when (position) {
                R.id.layout_brief_like -> {
                    FirebaseTracker.logItemEvent("mod_like_pr", itemId = viewModel.item.value?.uuid)
                    viewModel.bookmarkItem()
                }
                // Launched in the view's lifecycle scope, so the save is tied to this view.
                R.id.layout_brief_bookmark -> viewLifecycleOwner.lifecycleScope.launch { viewModel.saveModItem() }
                R.id.layout_brief_share -> onShareClicked()
                R.id.layout_report -> startActivity(
                    Intent(context, ReportItemActivity::class.java).putExtras(bundleOf("mod_item" to viewModel.item.value))
                )
            }
            4 -> onDescriptionAction(item, payload)
            5 -> navigateWithAnim(R.id.action_open_comments, bundleOf("mod_item" to viewModel.item.value))
            9 -> (item as? Float)?.let { rate ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // A successful rating re-checks whether the user has rated; a failed one calls
                    // clearRating.
                    if (viewModel.rateItem(rate)) viewModel.checkUserHasRated() else viewModel.clearRating()
                }
            }
            else -> if (item is ModItemModel) {
                // The tap is logged with its position before navigating; a tapped item that is not
                // a ModItemModel is ignored.
                FirebaseTracker.logItemEvent("select_item", itemSection = "related", itemPosition = position, itemName = item.name, itemId = item.uuid)
                navigateWithAnim(R.id.action_open_mod_detail, bundleOf("mod_item" to item))
            }
        }
    }

    override fun onItemLongClick(viewType: Any?, position: Int, item: Any?) {
        // The description reports its line count once laid out; it is passed back on the next bind.
        if (viewType == 4 && position == 7) descriptionLines = item as Int
    }

    private fun onDescriptionAction(data: Any?, payload: Int) {
        when {
            payload == 5 -> expanded = true
            payload == 6 -> expanded = false
            data is String && data.startsWith("mc://item/") -> data.substringAfter("mc://item/").takeIf { it.isNotBlank() }?.let {
                navigateWithAnim(R.id.action_open_mod_detail, bundleOf("mod_item_uuid" to it))
            }
            data is String && data.startsWith("http") -> openUrl(requireContext(), data)
        }
    }

    private fun onShareClicked() {
        // Without a share URL one is generated first; the loadState observer shares on DONE.
        if (viewModel.shareUrl.isNullOrBlank()) viewModel.generateShareUrl() else shareItem(viewModel.shareUrl)
    }

    private fun shareItem(shareUrl: String?) {
        // A nameless mod is shared as "Mods", and without a share URL the store URL is sent
        // instead.
        val text = getString(R.string.mods_message_share, viewModel.item.value?.name ?: "Mods", shareUrl ?: getStoreUrl(requireContext()))
        val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain")
        startActivity(Intent.createChooser(intent, getString(R.string.mods_label_share)))
    }

    /** Shows the "not found" dialog and returns true when Minecraft is not installed. */
    private fun checkMinecraftInstalled(showErr: Boolean = true): Boolean {
        // With showErr false the installed check is skipped, so the dialog is always shown and
        // true is returned; openInGame uses this after the launch fails.
        if (showErr && isGameInstalled(requireContext())) return false
        // The dialog cannot be dismissed with back or an outside tap; only its two buttons close
        // it.
        replaceAlertDialog(
            createAlertDialog(requireContext())
                .setTitle("Not found").setMessage(getString(R.string.mods_error_not_found_minecraft))
                .setPositiveButton("Install") { _, _ -> openMinecraftStore(requireContext()) }
                .setNegativeButton("Ok") { _, _ -> }
                .setCancelable(false)
        )
        return true
    }

    /** DOWNLOAD: the mod is stored locally first, since DownloadModWorker reads it from there. */
    override fun onItemInstall(item: ItemFile) {
        val mod = viewModel.item.value ?: return
        // Logged before the install check, so the event is recorded even when Minecraft is missing
        // and nothing gets installed.
        FirebaseTracker.logItemEvent("mod_install_pr", itemName = mod.name, itemId = mod.uuid, itemCategory = mod.catId.toString())
        if (checkMinecraftInstalled()) return
        // A mod without a uuid can be neither saved nor downloaded, so the tap ends here.
        val uuid = mod.uuid ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.saveModItem()
            WorkEnqueuer.enqueueModDownload(workManager, uuid, item.path)
        }
    }

    override fun onItemDelete(item: ItemFile) {
        val uuid = viewModel.item.value?.uuid ?: return
        // Cancels the queued download for this uuid and file path; a mod without a uuid has
        // nothing to cancel.
        WorkEnqueuer.cancelModDownload(workManager, uuid, item.path)
    }

    /**
     * Edit taps are ignored on this screen.
     */
    override fun onItemEdit(item: ItemFile) = Unit

    /** OPEN: a server is added through Minecraft's link, a downloaded file is handed over. */
    override fun onItemSelected(item: ItemFile) {
        val mod = viewModel.item.value ?: return
        if (checkMinecraftInstalled()) return
        // Called once Minecraft is found and before either branch, so it runs for server links and
        // for file opens.
        viewModel.playItem()
        if (mod.catId == 5) {
            openInGame(Uri.parse("minecraft://?addExternalServer=${mod.name}|${mod.serverAddress}:${mod.serverPort ?: "19132"}"))
            return
        }
        // The downloaded copy is matched on both the mod uuid and the file path, so each file of a
        // mod resolves to its own download.
        val cached = CategoryRepository.getInstance().items.firstOrNull { it.bookUUID == mod.uuid && it.path == item.path }
        val file = NorvaTraBuilder.getExternalFile(requireContext(), cached?.file)
        // Either no download is recorded or its file is gone; the user is asked to re-download.
        if (file == null || !file.exists()) {
            showMessage("Sorry! We could not found your item file. Please try again later or re-download this item.")
            return
        }
        openInGame(fileUri(file))
    }

    /**
     * The authority must match the app's declared FileProvider, and the file must sit under one of
     * its configured paths, or getUriForFile throws IllegalArgumentException.
     */
    private fun fileUri(file: File): Uri =
        FileProvider.getUriForFile(requireContext(), "com.cytetra.mcpe.craftmaster.provider", file)

    /**
     * When no activity can take the intent, the not-found dialog is shown; any other failure is
     * logged and reported with a generic message.
     */
    private fun openInGame(uri: Uri) {
        try {
            // The read grant lets the game open the content URI; the package is fixed.
            val intent = Intent(Intent.ACTION_VIEW, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setPackage("com.mojang.minecraftpe")
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            checkMinecraftInstalled(false)
        } catch (e: Exception) {
            FirebaseTracker.logException(e)
            showMessage("Have something error, please try again later!")
        }
    }
}
