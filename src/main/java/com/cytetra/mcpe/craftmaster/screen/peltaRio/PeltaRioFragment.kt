/*
 * Shows the detail screen for one skin item, with its install, edit, like, share, comment and
 * report actions. PeltaRioViewModel holds the skin, comments, related skins and share state as
 * LiveData; bindViews pushes each of them into PeltaRioAdapter, and the adapter reports taps back
 * through the click and action callbacks. Installing starts in onItemInstall, which enqueues a
 * WorkManager download; the tag observer then asks the view model to re-check the cache, and
 * onItemSelected/installItem open the downloaded file in the game, sometimes behind an
 * interstitial ad. Flags kept across onResume join the ad, login, quota and in-app-review detours
 * back to the action that started them.
 */
package com.cytetra.mcpe.craftmaster.screen.peltaRio

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.await
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.AppReviewAlertInfo
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.ItemFile
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.screen.imagePreview.ImagePreviewActivity
import com.cytetra.mcpe.craftmaster.screen.login.LoginActivity
import com.cytetra.mcpe.craftmaster.screen.reportItem.ReportItemActivity
import com.google.android.play.core.review.ReviewManagerFactory
import java.io.File
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale
import app.peltario.PeltaRioViewModel
import screen.peltaRio.PeltaRioAdapter
import app.lorrozo.InstallButtonsHolder
import app.lorrozo.RelatedSectionHolder
import app.config.AppConfig
import app.repository.CategoryRepository
import app.base.BaseFragment
import ads.InterstitialAdManager
import ads.InterstitialManager
import app.duration.DurationFormatter
import app.constants.ActionType
import app.constants.LoadState
import app.contextutil.StartActivityAction
import app.contextutil.createAlertDialog
import app.contextutil.getStoreUrl
import app.contextutil.ViewUtils.hide
import app.contextutil.isGameInstalled
import app.contextutil.navigateWithAnim
import app.contextutil.observeFragmentAlerts
import app.contextutil.openMinecraftStore
import app.contextutil.openUrl
import app.contextutil.rateApp
import app.contextutil.ViewUtils.show
import app.contextutil.showResToast
import app.work.WorkEnqueuer
import app.callbacks.AdResultListener
import app.callbacks.ItemClickListener
import app.callbacks.TalmeTroActions
import app.norvatra.FirebaseTracker
import app.norvatra.NorvaTraBuilder
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader
import event.CommandEvent
import event.EventAction
import event.EventObserver

/**
 * Hosts the skin detail list and receives its callbacks, which is why it is passed twice to
 * PeltaRioAdapter. Its fields keep the state of unfinished flows (rating, login, quota, ad)
 * between a callback and the later onResume or onActivityResult.
 */
class PeltaRioFragment :
    BaseFragment(),
    ItemClickListener,
    View.OnClickListener,
    TalmeTroActions {
    /**
     * File held while the user is away in the review flow; checkRatingPrompt installs it on
     * return. Every return path of installItem sets it back to null.
     */
    private var pendingFile: ItemFile? = null
    /**
     * Set right after the login screen starts; onActivityResult replays it only on RESULT_OK and
     * clears it for any result.
     */
    private var pendingLoginAction: ActionType? = null
    /**
     * File blocked by the download quota. onResume downloads it if the user has become premium,
     * and downloadItem or the dialog's close button drop it.
     */
    private var queuedInstallFile: ItemFile? = null
    private val viewModel: PeltaRioViewModel by viewModels()
    /**
     * Built on first use from glideRequests and this fragment, so it needs an attached fragment at
     * that moment.
     */
    private val skinAdapter: PeltaRioAdapter by lazy {
        PeltaRioAdapter(glideRequests, this, this)
    }
    /**
     * Time in milliseconds when the review was requested. Zero or below means no request is in
     * flight, and the code writes -1 to reset it.
     */
    private var ratingRequestTime: Long = -1
    /**
     * Counts from the last WorkInfo emission, kept so that the work observer calls checkCached
     * only when one of them changes.
     */
    private var succeededCount: Int = 0
    private var failedCount: Int = 0
    /**
     * Lazy so that onDestroyView removes the same listener instance that setupListeners added.
     */
    private val scrollListener by lazy {
        ScrollAlphaListener(this)
    }

    /**
     * Running sum of every vertical scroll delta; ScrollAlphaListener maps it to the toolbar
     * alpha.
     */
    private var scrollOffset: Int = 0
    private val skinViewModel: PeltaRioViewModel
        get() = viewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_skin_detail
    }

    /**
     * Interstitial preloading is skipped while an ad result is still awaited, so an ad that is
     * showing is not replaced. The uuid and the item are copied from the arguments only when the
     * view model has none yet, so values kept in the view model across view recreation win.
     */
    override fun onViewsCreated() {
        if (!awaitingAdResult) {
            InterstitialAdManager.loadInterstitial(WeakReference(this))
        }
        selectedIndex = 3
        adIds = arrayOf(4)

        val skinItemUUID = skinViewModel.skinUuid
        if (skinItemUUID.isNullOrBlank()) {
            skinViewModel.skinUuid = arguments?.getString("skin_item_uuid")
        }

        // The safe cast yields null both when the argument is absent and when it has another type.
        val item = arguments?.getSerializable("skin_item") as? SkinItemModel
        if (item != null) {
            if (skinViewModel.skinItem.value == null) {
                (skinViewModel.skinItem).value = item
            }
        } else {
            // The toast appears only when neither a full item nor a uuid is available to load
            // from.
            if (skinViewModel.skinUuid.isNullOrBlank()) {
                context?.let { showResToast(it, R.string.ms_not_found_item) }
            }
        }
    }

    /**
     * Opens an already downloaded file. After logging and the game check, it may first show a
     * rating alert: accepting stores the file and starts the review flow, so the install happens
     * later in onResume; declining installs at once.
     */
    override fun onItemSelected(item: ItemFile) {
        val skin = skinViewModel.skinItem.value
        if (skin != null) {
            FirebaseTracker.logItemEvent(
                "detail_open_item_pr",
                itemId = skin.uuid,
                itemCategory = "3",
                itemValue = "3"
            )
        } else {
            FirebaseTracker.logItemEvent("detail_open_item_pr")
        }

        // True means the not-found dialog was shown, so nothing else happens.
        if (checkMinecraftInstalled()) {
            return
        }

        skinViewModel.postPlayItem()

        // The lookup also resets all rating state, so each alert starts from a clean timer.
        val alertInfo = getRatingAlertInfo()
        if (alertInfo != null) {
            FirebaseTracker.logItemEvent("show_rating_alert")

            showAlertDialog(
                alertInfo.title, alertInfo.message,
                { _, _ ->
                    FirebaseTracker.logItemEvent("rating_alert_accepted")
                    pendingFile = item
                    requestAppReview()
                },
                { _, _ ->
                    if (item != null) {
                        installItem(item, skin)
                    }
                },
                alertInfo.okLabel, alertInfo.cancelLabel
            )
        } else {
            if (item == null) {
                return
            }
            installItem(item, skin)
        }
    }

    /**
     * Returning from the review flow is handled first and ends this call, so the quota re-check
     * waits for a later resume. Quota example: free quota 3, downloadCount 3, the dialog is shown;
     * if the user comes back premium, the queued file downloads, otherwise the dialog appears
     * again.
     */
    override fun onResume() {
        super.onResume()
        if (reviewRequested) {
            onRatingReturned()
            return
        } else if (ratingPending) {
            checkRatingPrompt()
        }

        if (pendingAdCheck && queuedInstallFile != null) {
            val userProfile = CategoryRepository.getInstance()
            if (userProfile != null && userProfile.isPremium) {
                pendingAdCheck = false
                downloadItem(queuedInstallFile!!)
            } else {
                showQuotaExceededDialog()
                pendingAdCheck = false
            }
        }
    }

    /**
     * Clears the ad-wait flag before the fragment is torn down.
     */
    override fun onDestroy() {
        awaitingAdResult = false
        super.onDestroy()
    }

    /**
     * Starts a fetch only when both comments and related skins are empty, so a view recreated over
     * data the view model already has does not fetch again.
     */
    override fun bindViews() {
        if (skinViewModel.comments.value.isNullOrEmpty()) {
            if (skinViewModel.relatedSkins.value.isNullOrEmpty()) {
                skinViewModel.refresh()
            }
        }

        skinViewModel.state.observe(viewLifecycleOwner) { onRefreshStateChanged(it) }

        skinViewModel.skinItem.observe(viewLifecycleOwner) {
            it?.let {
                // The adapter gets the current link flag and the long-pressed position along with
                // each new item.
                skinAdapter.setSkin(it, hasPendingLink, lastPosition)
                val lblTitle = findCachedView(R.id.lbl_title) as? TextView
                // The title is written only when it differs, which avoids redundant text updates
                // on repeated emissions.
                if (lblTitle?.text != it.name) {
                    val titleView = findCachedView(R.id.lbl_title) as? TextView
                    titleView?.text = it.name
                }

                (findCachedView(R.id.swipe_refresh) as SwipeRefreshLayout).isRefreshing = false
            }
        }

        skinViewModel.comments.observe(viewLifecycleOwner) {
            skinAdapter.setComments(it)
        }

        skinViewModel.relatedSkins.observe(viewLifecycleOwner) {
            skinAdapter.setRelatedSkins(it)
        }

        // LiveData replays its last value to a new observer. The DONE branch shares only while the
        // progress bar is visible, and onDestroyView resets the state to NONE, so a stored DONE
        // does not share again on a recreated view.
        skinViewModel.shareState.observe(viewLifecycleOwner) {
            val contentView = findCachedView(R.id.layout_horizontal_progress) as? RelativeLayout
            when (it) {
                LoadState.LOADING -> {
                    contentView?.show()
                }

                LoadState.DONE -> {
                    if (contentView?.isVisible == true) {
                        if (!skinViewModel.shareUrl.isNullOrBlank()) {
                            shareSkin(skinViewModel.shareUrl)
                        }
                    }
                    contentView?.hide()
                }

                else -> {
                    contentView?.hide()
                }
            }
        }

        skinViewModel.events.observeFragmentAlerts(viewLifecycleOwner, this)

        // The tag comes from the loaded item if there is one, else from the uuid argument.
        val workManger = WorkManager.getInstance(requireContext())
        // Every skin download is tagged with the skin's uuid, whichever file it fetches.
        workManger.getWorkInfosByTagLiveData(
            skinViewModel.skinItem.value?.uuid ?: skinViewModel.skinUuid.orEmpty()
        ).observe(viewLifecycleOwner) { workInfoList ->
            val succeededList = workInfoList.filter { it.state == WorkInfo.State.SUCCEEDED }
            // Example: the fields start at 0; if the first emission lists 2 succeeded works, the
            // counts differ and checkCached runs; if it lists 0 of each, it does not.
            val succeededCount = succeededList.size
            val failedCount = workInfoList.filter { it.state == WorkInfo.State.FAILED }.size
            if (succeededCount != this.succeededCount || failedCount != this.failedCount) {
                skinViewModel.checkCached()
            }
            this.succeededCount = succeededCount
            this.failedCount = failedCount
        }

        // Receives a "liked" result set on this back stack entry by another destination. Only
        // RESULT_OK with Boolean data is acted on.
        NavHostFragment.findNavController(this).currentBackStackEntry?.savedStateHandle
            ?.getLiveData<CommandEvent<Any>>("liked")
            ?.observe(viewLifecycleOwner, EventObserver { event: CommandEvent<Any> ->
                if (event.action == EventAction.RESULT_OK && event.data is Boolean) {
                    updateLikeState(event.data as Boolean)
                }
            })
    }

    /**
     * Dispatches on the type code the adapter sends. For types 3 and 4 the position carries a view
     * id, not a list index, and for type 5 the dataType picks the comment action.
     */
    override fun onItemClick(type: Any?, position: Int?, data: Any?, dataType: Int) {
        when (type) {
            2 -> openImagePreview(position)
            8 -> openSkinPreview()
            3 -> {
                onMoreMenuClicked(position)
            }

            5 -> onCommentAction(
                position,
                dataType,
                data
            )

            6 -> openRelatedSkin(position, data)
            7 -> onNoOpAction(position, data)
            4 -> {
                if (position == R.id.btn_report) {
                    openItemReport()
                } else {
                    onLinkClicked(data, dataType)
                }
            }

            else -> {
            }
        }
    }

    private fun onNoOpAction(position: Int?, data: Any?) {

    }

    /**
     * dataType 3 opens the comment author's profile and dataType 8 reports the comment; any other
     * combination opens the comment screen.
     */
    private fun onCommentAction(position: Int?, dataType: Int, data: Any?) {
        if (dataType == 3 && data is CommentModel) {
            FirebaseTracker.logItemEvent("user_item_pr")
            navigateWithAnim(R.id.action_open_user_profile_dialog, bundleOf(
                "user" to data.createBy
            ))
        } else if (dataType == 8 && data != null && data is CommentModel) {
            openCommentReport(data)
        } else {
            FirebaseTracker.logItemEvent("skin_comment_teasing_pr")
            onCommentsPressed()
        }
    }

    /**
     * Passes the current skin, possibly null, to the report screen in its extras.
     */
    private fun openItemReport() {
        FirebaseTracker.logItemEvent(
            "new_report_pressed",
            itemId = skinViewModel.skinItem.value?.uuid
        )
        val bundle = bundleOf(
            "skin_item" to skinViewModel.skinItem.value
        )
        val intent = Intent(context, ReportItemActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Memoizes findViewById results in the inherited viewCache. A missing view or a missing
     * fragment view returns null and is not cached. The cache must be cleared when the view is
     * destroyed, or later lookups would return views from the old tree.
     */
    private fun findCachedView(viewId: Int): View? {
        viewCache[viewId]?.let { return it }
        val view = this.view?.findViewById<View>(viewId) ?: return null
        viewCache[viewId] = view
        return view
    }

    /**
     * These non-null casts throw if a view id is missing from the layout. The layout manager is
     * set before setupAdapter attaches the adapter.
     */
    override fun setupListeners() {
        val backButton = findCachedView(R.id.btn_back) as ImageView
        backButton.setOnClickListener(this)
        (findCachedView(R.id.viewList) as RecyclerView).layoutManager =
            LinearLayoutManager(requireContext())
        setupAdapter(findCachedView(R.id.viewList) as RecyclerView, skinAdapter)

        (findCachedView(R.id.viewList) as RecyclerView).addOnScrollListener(scrollListener)
        (findCachedView(R.id.swipe_refresh) as SwipeRefreshLayout).setOnRefreshListener {
            skinViewModel.refresh()
        }
    }


    /**
     * Holders that findViewHolderForAdapterPosition can still see get their refresh paused or are
     * handed to onViewRecycled. Then the scroll listener, the adapter and the refresh listener are
     * detached while the cached views are still reachable. The cache is cleared only after
     * super.onDestroyView.
     */
    override fun onDestroyView() {
        skinViewModel.shareState.postValue(LoadState.NONE)

        val listView = findCachedView(R.id.viewList) as? RecyclerView
        // -1 when the list or its layout manager is gone, which skips the loop.
        val itemCount = listView?.layoutManager?.itemCount ?: -1
        if (itemCount >= 0) {
            for (i in 0..itemCount) {
                val listView = findCachedView(R.id.viewList) as? RecyclerView
                val viewHolder = listView?.findViewHolderForAdapterPosition(i)
                if (viewHolder != null) {
                    if (viewHolder is InstallButtonsHolder) {
                        viewHolder.pauseRefresh()
                    } else if (viewHolder is RelatedSectionHolder) {
                        skinAdapter.onViewRecycled(viewHolder)
                    }
                }
            }
        }

        (findCachedView(R.id.viewList) as? RecyclerView)?.removeOnScrollListener(scrollListener)
        (findCachedView(R.id.viewList) as? RecyclerView)?.adapter = null

        (findCachedView(R.id.swipe_refresh) as? SwipeRefreshLayout)?.setOnRefreshListener(null)
        super.onDestroyView()

        clearViewCache()
    }

    /**
     * Only REFRESHING shows the spinner; null and every other state hide it.
     */
    private fun onRefreshStateChanged(it: LoadState?) {
        (findCachedView(R.id.swipe_refresh) as? SwipeRefreshLayout)?.isRefreshing =
            it == LoadState.REFRESHING
    }

    /**
     * Toggled by link callbacks with dataType 5 and 6, and passed to the adapter on the next skin
     * emission.
     */
    private var hasPendingLink = false


    /**
     * The value is a view id; both like views lead to the same action.
     */
    private fun onMoreMenuClicked(integer: Int?) {
        when (integer) {
            R.id.layout_brief_like, R.id.likeLayout -> {
                onLikeClicked()
            }

            R.id.layout_brief_share -> {
                onShareClicked()
            }

            R.id.layout_report -> openItemReport()
        }
    }

    /**
     * Logs only when data is null or a SkinItemModel, but navigates with the raw data in every
     * case.
     */
    private fun openRelatedSkin(position: Int?, data: Any?) {
        if (data == null || data is SkinItemModel) {
            val model = data as SkinItemModel?
            FirebaseTracker.logItemEvent(
                "select_item",
                itemSection = "related",
                itemPosition = position,
                itemName = model?.name,
                itemId = model?.uuid
            )
        }
        navigateWithAnim(R.id.action_open_skin_detail, bundleOf(
            "skin_item" to data
        ))
    }

    /**
     * Both ids are sent as strings in the report arguments.
     */
    private fun openCommentReport(data: CommentModel) {
        navigateWithAnim(
            R.id.action_open_ugc_report,
            bundleOf(
                "uid" to data.createBy.id.toString(),
                "item_id" to data.id.toString(),
                "report_from" to "Skin detail teasing comments"
            )
        )
    }

    /**
     * Last position reported by the long-click callback, handed to the adapter together with the
     * skin.
     */
    private var lastPosition = 0

    /**
     * False when no item is loaded.
     */
    private val liked: Boolean
        get() {
            val currentItem = skinViewModel.skinItem.value
            return currentItem != null && currentItem.liked
        }

    /**
     * The event name is chosen from the state before the toggle. Without an access token the user
     * goes to login, and LIKE is replayed after a successful login.
     */
    private fun onLikeClicked() {
        if (liked) {
            FirebaseTracker.logItemEvent("skin_unlike_pr")
        } else {
            FirebaseTracker.logItemEvent("skin_like_pr")
        }

        val userInfo = CategoryRepository.getInstance()
        if (userInfo?.user?.accessToken.isNullOrBlank()) {
            gotoLogin(ActionType.LIKE)
        } else {
            skinViewModel.likeSkin()
        }
    }

    /**
     * Refreshes only when the returned like state differs from the local model, so an unchanged
     * result causes no request.
     */
    private fun updateLikeState(liked: Boolean) {
        skinViewModel.skinItem.value?.let {
            if (it.liked != liked) {
                skinViewModel.refresh(true)
            }
        }
    }

    /**
     * Request code 10220 is what onActivityResult matches. Setting the pending action after
     * starting the activity is fine, because the result arrives in a later callback.
     */
    private fun gotoLogin(mode: ActionType) {
        val args = bundleOf("login_action" to mode.name)
        val loginIntent = Intent(context, LoginActivity::class.java)
        loginIntent.putExtras(args)
        startActivityForResult(loginIntent, 10220)
        pendingLoginAction = mode
    }

    /**
     * The pending action is cleared for every result, including other request codes and cancelled
     * logins.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 10220) {
            resumePendingAction(pendingLoginAction)
        }
        pendingLoginAction = null
    }

    /**
     * Only LIKE and COMMENT have a replay; any other action, or null, does nothing.
     */
    private fun resumePendingAction(action: ActionType?) {
        when (action) {
            ActionType.LIKE -> {
                skinViewModel.likeSkin()
            }

            ActionType.COMMENT -> openComments()
            else -> {
            }
        }
    }

    private fun openComments() {
        navigateWithAnim(
            R.id.action_open_comments,
            bundleOf(
                "skin_item" to skinViewModel.skinItem.value
            )
        )
    }

    /**
     * Falls back to the first entry in files when file is blank. Example: file "" and files [a, b]
     * send a's path. With neither, the preview gets null.
     */
    private fun openSkinPreview() {
        FirebaseTracker.logItemEvent("skin_preview_pressed")
        var furl = skinViewModel.skinItem.value?.file
        if (furl.isNullOrBlank() && !skinViewModel.skinItem.value?.files.isNullOrEmpty()) {
            furl = skinViewModel.skinItem.value!!.files!!.first().path
        }
        navigateWithAnim(
            R.id.action_open_skin_preview,
            bundleOf(
                "urls" to furl
            )
        )
    }

    /**
     * Builds the share text from the item name, or "Mods" when there is none, and the share URL,
     * or the store URL when the URL is null, then opens a chooser.
     */
    private fun shareSkin(shareUrl: String?) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        val extraText = String.format(
            Locale.getDefault(),
            getString(R.string.message_share_with_friends),
            skinViewModel.skinItem.value?.name ?: "Mods",
            shareUrl ?: context?.let { getStoreUrl(it) }
        )
        sendIntent.putExtra(Intent.EXTRA_TEXT, extraText)
        sendIntent.type = "text/plain"

        MCApplication.instance?.setAdsAllowed(true)
        startActivity(
            Intent.createChooser(
                sendIntent,
                resources.getText(R.string.label_share_with_friends)
            )
        )
    }

    /**
     * A null position is ignored. The item is asserted non-null, and the preview intent is passed
     * to InterstitialManager.show wrapped in a StartActivityAction.
     */
    private fun openImagePreview(position: Int?) {
        position ?: return
        FirebaseTracker.logItemEvent(
            "skin_img_pr",
            itemPosition = position
        )
        val args = bundleOf(
            "urls" to skinViewModel.skinItem.value!!.previewFiles,
            "position" to position
        )
        val screenClass = ImagePreviewActivity::class.java
        val screenIntent = Intent(context, screenClass)
        screenIntent.putExtras(args)
        val reference = WeakReference(requireActivity())
        InterstitialManager.show(reference, StartActivityAction(reference, screenIntent))
    }

    /**
     * Without a share URL it only asks the view model to generate one; the shareState observer
     * shares once the state reaches DONE.
     */
    private fun onShareClicked() {
        FirebaseTracker.logItemEvent("skin_share_pr")
        if (skinViewModel.shareUrl.isNullOrBlank()) {
            skinViewModel.generateShareUrl()
        } else {
            shareSkin(skinViewModel.shareUrl)
        }
    }

    /**
     * Returns true after showing the not-found dialog, and false when the game is installed and
     * showErr is true. Passing false skips the install check and always shows the dialog;
     * openFileInGame uses this after the game failed to take the intent.
     */
    private fun checkMinecraftInstalled(showErr: Boolean = true): Boolean {
        return if (!showErr || !isGameInstalled(requireContext())) {
            FirebaseTracker.logItemEvent("skin_al_mn_not_found_pr")
            val builder = createAlertDialog(requireContext())
                .setTitle("Not found").setMessage(getString(R.string.error_not_found_minecraft))
                .setNegativeButton("Ok") { _, _ ->
                    FirebaseTracker.logItemEvent("skin_al_mn_not_found_ok_pr")
                }.setPositiveButton("Install") { _, _ ->
                    FirebaseTracker.logItemEvent("skin_al_mn_not_found_install_pr")
                    context?.let { openMinecraftStore(it) }
                }.setCancelable(false)
            replaceAlertDialog(builder)
            true
        } else {
            false
        }
    }

    /**
     * Finds the cached entry whose bookUUID and path match this file, then resolves it to an
     * external file. PNG files go to installImageItem. Other files open in the game, except when
     * an interstitial is loaded, the user is not premium and the config asks for an ad; then the
     * ad is shown and InstallResultListener opens the file afterwards.
     */
    private fun installItem(file: ItemFile, item: SkinItemModel? = null) {
        val currentItem = item ?: skinViewModel.skinItem.value
        if (currentItem == null) {
            pendingFile = null
            return
        }

        val userProfile = CategoryRepository.getInstance()
        // The uuid is asserted non-null, so an item without a uuid throws here.
        val targetCache = userProfile?.items?.firstOrNull { cacheItem ->
            cacheItem.bookUUID == currentItem.uuid!! && cacheItem.path == file.path
        }

        if (targetCache == null) {
            pendingFile = null
            showMessage("Sorry! We could not found your item file. Please try again later or re-download this item.")
            return
        }

        val skinFile = NorvaTraBuilder.getExternalFile(requireContext(), targetCache.file)
        if (skinFile == null) {
            pendingFile = null
            return
        }

        if (skinFile.exists()) {
            // A substring test on the extension, so "png" matches.
            if (skinFile.extension.contains("png")) {
                installImageItem(file, skinFile)
                pendingFile = null
                return
            }

            val adManager = InterstitialAdManager.interstitialAd
            if (adManager != null) {
                val profile = CategoryRepository.getInstance()!!
                if (!profile.isPremium) {
                    val adInfo = AppConfig.adInfo
                    if (adInfo != null && adInfo.watchAdToInstallFreeItem) {
                        awaitingAdResult = true
                        val reference = WeakReference<BaseFragment>(this)
                        helper = InstallResultListener(reference, this, skinFile)
                        InterstitialAdManager.showInterstitial(reference)
                    } else {
                        openFileInGame(skinFile)
                    }
                } else {
                    openFileInGame(skinFile)
                }
            } else {
                openFileInGame(skinFile)
            }
        } else {
            showMessage("Have something error, please try again later!")
        }
        pendingFile = null
    }

    /**
     * Looks for a pack named after the PNG file and, if it is absent, exports the item and looks
     * again by item.file. It uses the same ad gating as installItem but returns after showing the
     * ad, so the file opens only from FileResultListener.
     */
    private fun installImageItem(file: ItemFile, originFile0: File) {
        val item = skinViewModel.skinItem.value ?: return
        var originFile = NorvaTraBuilder.getMcpackFile(requireContext(), originFile0.name)

        if (originFile == null || !originFile.exists()) {
            if (!NorvaTraBuilder.exportSkinItem(requireContext(), item)) {
                showMessage("Have something error, please try again later!")
                return
            }
            originFile =
                NorvaTraBuilder.getMcpackFile(requireContext(), item.file)
        }

        val adManager = InterstitialAdManager.interstitialAd
        if (adManager != null) {
            val profile = CategoryRepository.getInstance()!!
            if (!profile.isPremium) {
                val adInfo = AppConfig.adInfo
                if (adInfo != null && adInfo.watchAdToInstallFreeItem) {
                    awaitingAdResult = true
                    val reference = WeakReference<BaseFragment>(this)
                    helper = FileResultListener(reference, this, originFile)
                    InterstitialAdManager.showInterstitial(reference)
                    return
                }
            }
        }
        openFileInGame(originFile!!)
    }

    /**
     * Shares the file through FileProvider with a read grant and sends the intent explicitly to
     * the game package. An ActivityNotFoundException leads to the not-found dialog; any other
     * exception is logged and a generic message is shown.
     */
    private fun openFileInGame(destinationFile: File) {
        try {
            val fileUri =
                FileProvider.getUriForFile(
                    requireContext(),
                    "com.cytetra.mcpe.craftmaster.provider",
                    destinationFile
                )
            val intent = Intent(Intent.ACTION_VIEW, fileUri)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setPackage("com.mojang.minecraftpe")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is ActivityNotFoundException) {
                checkMinecraftInstalled(false)
            } else {
                FirebaseTracker.logException(e)
                showMessage("Have something error, please try again later!")
            }
        }
    }

    /**
     * Runs after the install ad. The flag is cleared before the reference check, so a fragment
     * that is gone stops waiting, and the file opens only while the weak reference still resolves.
     */
    class InstallResultListener(
        private val reference: WeakReference<BaseFragment>,
        private val fragment: PeltaRioFragment,
        private val file: File
    ) : AdResultListener {
        override fun onResult(result: Any?) {
            fragment.awaitingAdResult = false
            if (reference.get() == null) return
            fragment.openFileInGame(file)
        }
    }

    /**
     * Same as InstallResultListener for the exported image pack; the nullable file is asserted
     * non-null when opened.
     */
    class FileResultListener(
        private val reference: WeakReference<BaseFragment>,
        private val fragment: PeltaRioFragment,
        private val file: File?
    ) : AdResultListener {
        override fun onResult(result: Any?) {
            fragment.awaitingAdResult = false
            if (reference.get() == null) return
            fragment.openFileInGame(file!!)
        }
    }

    /**
     * Only the back button is handled, and it pops the navigation back stack.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
                NavHostFragment.findNavController(this).popBackStack()
            }

            else -> {
            }
        }
    }

    /**
     * Dropping the queued file makes onResume's quota re-check skip, even though pendingAdCheck
     * stays true.
     */
    private fun onFreeInstallDismissed(target: Any?, p1: View) {
        val fragment = target as PeltaRioFragment
        fragment.queuedInstallFile = null
        fragment.dismissAlert()
    }

    /**
     * Keeps the queued file, so if the user returns premium, onResume downloads it.
     */
    private fun onSubscriptionClicked(target: Any?, p0: View) {
        val fragment = target as PeltaRioFragment
        fragment.dismissAlert()
        fragment.navigateWithAnim(R.id.action_open_subscription)
    }

    /**
     * Built as non-cancelable, so only the close and subscribe buttons leave it. The message's
     * characters 0 to 14 are bold, and the watch-ad option and its divider are hidden.
     */
    private fun showQuotaExceededDialog() {
        val dialogBuilder = createAlertDialog(requireContext(), R.style.AlertItemSelection).apply {
            setCancelable(false)
        }
        val layout = layoutInflater.inflate(
            R.layout.view_quota_exceeded_alert, null
        )

        val spannableStringBuilder = SpannableStringBuilder(getString(R.string.message_richout_freemium))
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            15,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        val messageTextView = layout.findViewById<TextView>(R.id.txt_message)
        messageTextView.text = SpannableString(spannableStringBuilder)

        val headerImage = layout.findViewById<ImageView>(R.id.img_header)
        ImageLoader2.load(glideRequests, R.drawable.premium_alert_bg, headerImage)

        val subscribeButton = layout.findViewById<TextView>(R.id.btn_subscribe)
        subscribeButton.setOnClickListener {
            onSubscriptionClicked(this, it)
        }

        val watchAdLayout = layout.findViewById<RelativeLayout>(R.id.option_watch_ad)
        watchAdLayout.hide()

        val dividerLayout = layout.findViewById<RelativeLayout>(R.id.option_divider)
        dividerLayout.hide()

        val closeButton = layout.findViewById<ImageView>(R.id.btn_close)
        closeButton.setOnClickListener {
            onFreeInstallDismissed(this, it)
        }

        replaceAlertDialog(dialogBuilder.setView(layout))
    }

    /**
     * Set together with the quota dialog in onItemInstall and cleared by both branches of
     * onResume's check.
     */
    private var pendingAdCheck = false

    /**
     * True while an interstitial is showing for an install; it stops onViewsCreated from loading a
     * new one.
     */
    private var awaitingAdResult = false

    /**
     * Shows an interstitial only if one is loaded; its listener just clears the wait flag, because
     * the download was enqueued before the call.
     */
    private fun requestRewardedAd() {
        val adManager = InterstitialAdManager.interstitialAd
        if (adManager != null) {
            awaitingAdResult = true
            helper = object : AdResultListener {
                override fun onResult(result: Any?) {
                    awaitingAdResult = false
                }
            }
            InterstitialAdManager.showInterstitial(WeakReference(this))
        }
    }

    /**
     * True from requestAppReview until the next onResume handles the return.
     */
    private var reviewRequested = false

    /**
     * The timestamp is taken before the flow starts, and the completion result is ignored. The
     * Play in-app review API does not report whether the user rated, so onResume infers it from
     * the time away. The flow is launched only while the fragment is still added.
     */
    private fun requestAppReview() {
        ratingRequestTime = Date().time
        reviewRequested = true
        val manager = ReviewManagerFactory.create(requireContext())
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { requestTask ->
            if (requestTask.isSuccessful && isAdded) {
                val reviewInfo = requestTask.result
                val flow = manager.launchReviewFlow(requireActivity(), reviewInfo)
                flow.addOnCompleteListener { _ -> }
            }
        }
    }

    /**
     * Cancels the download work for this skin uuid and file path.
     */
    override fun onItemDelete(item: ItemFile) {
        FirebaseTracker.logItemEvent("skin_cancel_install_pr")
        val currentItem = skinViewModel.skinItem.value ?: return
        WorkEnqueuer.cancelSkinDownload(workManager, currentItem.uuid, item.path)
    }

    /**
     * Resolved from requireContext on first use, so the first access must happen while attached.
     */
    private val workManager: WorkManager by lazy {
        WorkManager.getInstance(requireContext())
    }

    /**
     * The quota comes from the ad config, with DurationFormatter.value as the fallback. Example:
     * quota 5 and downloadCount 5 for a free user show the dialog and download nothing;
     * downloadCount 4 downloads and raises the count to 5. A free user may then see an
     * interstitial, but the download does not wait for it.
     */
    override fun onItemInstall(item: ItemFile) {
        val skin = skinViewModel.skinItem.value ?: return
        FirebaseTracker.logItemEvent(
            "skin_install_pr",
            itemName = skin.name, itemId = skin.uuid,
            itemCategory = "3",
            itemValue = "3"
        )
        if (checkMinecraftInstalled()) {
            return
        }

        val adInfo = AppConfig.adInfo
        val quota = adInfo?.freeUserInstallItemQuota ?: DurationFormatter.value
        val userProfile = CategoryRepository.getInstance()
        if (userProfile != null && !userProfile.isPremium && userProfile.downloadCount >= quota) {
            pendingAdCheck = true
            queuedInstallFile = item
            showQuotaExceededDialog()
            return
        }
        downloadItem(item)

        val profile = CategoryRepository.getInstance()!!
        if (!profile.isPremium) {
            val currentAdInfo = AppConfig.adInfo
            if (currentAdInfo != null && currentAdInfo.watchAdToInstallFreeItem) {
                requestRewardedAd()
            }
        }
    }

    /**
     * Opens the editor at once when a cached skin file exists. Otherwise it saves the item, awaits
     * the download enqueue and observes the unique work. launchWhenStarted suspends the block
     * while the view is not started.
     */
    override fun onItemEdit(item: ItemFile) {
        val skin = skinViewModel.skinItem.value ?: return
        FirebaseTracker.logItemEvent(
            "skin_edit_pr",
            itemName = skin.name, itemId = skin.uuid,
            itemCategory = "3",
            itemValue = "3"
        )
        if (openBelbeNex(skin, item)) return
        var editorOpened = false
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            skinViewModel.saveSkinItem()
            WorkEnqueuer.enqueueSkinDownload(workManager, skin.uuid, item.path).await()
            val workName = WorkEnqueuer.skinWorkName(skin.uuid, item.path)
            workManager.getWorkInfosForUniqueWorkLiveData(workName)?.observe(viewLifecycleOwner) { list ->
                // Opens the editor once no download work is pending any more
                val activeCount = list.count {
                    it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING
                }
                // The editorOpened flag keeps repeated emissions from opening the editor twice. If
                // the work ends without a cached file, openBelbeNex opens nothing, yet the flag is
                // still set.
                if (activeCount < 1 && !editorOpened) {
                    openBelbeNex(skin, item)
                    editorOpened = true
                    workManager.getWorkInfosForUniqueWorkLiveData(workName).removeObservers(viewLifecycleOwner)
                }
            }
        }
    }

    /**
     * Passes the matching cached entry, null if the profile has none, to the editor together with
     * the skin.
     */
    private fun openBelbeNex(
        skin: SkinItemModel,
        item: ItemFile
    ): Boolean {
        // Returns false when the pack cannot be built, which makes onItemEdit download first.
        if (NorvaTraBuilder.hasCachedSkinFile(
                requireContext(), skin.uuid, item
            )
        ) {
            val userProfile = CategoryRepository.getInstance()
            val targetCache = userProfile?.items?.firstOrNull { cacheItem ->
                cacheItem.bookUUID == skin.uuid && cacheItem.path == item.path
            }
            navigateWithAnim(
                R.id.action_open_skin_editor,
                bundleOf(
                    "skin_item" to skin,
                    "skin_item_file_path" to targetCache
                )
            )
            return true
        }
        return false
    }

    /**
     * Example: offset 325 gives (325 − 250) / 150 = 0.5; offset 250 or less gives 0, and 400 or
     * more gives 1.0. The toolbar alpha is written only when the value changes.
     */
    class ScrollAlphaListener(private val fragment: PeltaRioFragment) :
        RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            fragment.scrollOffset += dy

            // Fades the toolbar in while the list scrolls from 250 to 400 px
            val newAlpha = when {
                fragment.scrollOffset <= 250 -> 0
                fragment.scrollOffset <= 400 -> fragment.scrollOffset - 250
                else -> 150
            }.toFloat() / 150

            if (newAlpha == (fragment.findCachedView(R.id.layout_toolbar) as RelativeLayout).alpha) {
                return
            }

            (fragment.findCachedView(R.id.layout_toolbar) as RelativeLayout).alpha =
                newAlpha
        }

    }

    /**
     * Set when onRatingReturned opened the store listing, so that the next onResume runs
     * checkRatingPrompt.
     */
    private var ratingPending: Boolean = false

    /**
     * A return within 1500 ms restarts the timer, marks the rating pending and opens the store
     * rating page. Example: 800 ms away opens the store; 9000 ms away goes straight to
     * checkRatingPrompt.
     */
    private fun onRatingReturned() {
        reviewRequested = false
        if (ratingRequestTime <= 0) return
        val elapsed = Date().time - ratingRequestTime
        if (elapsed < 1500) {
            ratingRequestTime = Date().time
            ratingPending = true
            FirebaseTracker.logItemEvent("show_external_rating")
            context?.let { rateApp(it) }
            return
        }
        checkRatingPrompt()
    }

    // A long enough absence after the review request counts as a rating and continues the install
    private fun checkRatingPrompt() {
        // The threshold is 7000 ms when no config exists. Example: 8000 ms away with a pending
        // file installs it and records the rating. Below the threshold nothing installs and
        // pendingFile is left as it was. Without a timestamp or file, all rating state including
        // pendingFile is cleared.
        if (ratingRequestTime > 0 && pendingFile != null) {
            val elapsedMillis = Date().time - ratingRequestTime
            val config = AppConfig.getAppReviewConfig()
            val threshold = if (config?.checkOnCurrentVersion == true) {
                config.minRevRatedMilliseconds()
            } else {
                config?.minRevMilliseconds() ?: 7000L
            }

            if (elapsedMillis > threshold) {
                pendingFile?.let {
                    installItem(it)
                    skinViewModel.userHasRated()
                    FirebaseTracker.logItemEvent("rate_success_detected")
                }
            }
            reviewRequested = false
            ratingPending = false
            ratingRequestTime = -1
            return
        }
        ratingPending = false
        reviewRequested = false
        ratingRequestTime = -1
        pendingFile = null
    }

    /**
     * Resets the rating state first, then returns the review config as the alert text only when
     * every gate passes. Example: with delayNum 3, a launchCount of 2 returns null. A
     * ratedAppVersion of 120, or of 120 or more when checkOnCurrentVersion is set, also returns
     * null.
     */
    private fun getRatingAlertInfo(): AppReviewAlertInfo? {
        reviewRequested = false
        ratingPending = false
        ratingRequestTime = -1

        val config = AppConfig.getAppReviewConfig() ?: return null
        val userInfo = CategoryRepository.getInstance()
        if ((userInfo?.launchCount ?: 0) < config.delayNum) return null
        if (userInfo?.ratedAppVersion == 120)  {
            return null
        }
        if (config.checkOnCurrentVersion && (userInfo?.ratedAppVersion ?: 0) >= 120) {
            return null
        }
        return config
    }

    /**
     * Stores the long-pressed value only for type 4 at position 7; data must be an Int, or the
     * cast throws.
     */
    override fun onItemLongClick(type: Any?, position: Int, data: Any?) {
        if (type == 4 && position == 7) {
            lastPosition = data as Int
        }
    }

    /**
     * Login is required only when no comments are loaded; with comments present, logged-out users
     * can still open them.
     */
    private fun onCommentsPressed() {
        val comments = skinViewModel.comments.value
        if (comments.isNullOrEmpty()) {
            val userInfo = CategoryRepository.getInstance()
            if (userInfo?.user?.accessToken.isNullOrBlank()) {
                gotoLogin(ActionType.COMMENT)
            } else {
                openComments()
            }
        } else {
            openComments()
        }
    }

    /**
     * The skin is read before the coroutine starts, and the enqueue waits until saveSkinItem
     * finishes. The profile and the skin are both asserted non-null.
     */
    private fun downloadItem(item: ItemFile) {
        val profile = CategoryRepository.getInstance()!!
        // The count rises when the download is requested, before the work runs. This is what the
        // quota check in onItemInstall compares against.
        profile.downloadCount = profile.downloadCount + 1
        queuedInstallFile = null

        val skin = skinViewModel.skinItem.value
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            skinViewModel.saveSkinItem()
            WorkEnqueuer.enqueueSkinDownload(workManager, skin!!.uuid, item.path)
        }
    }

    private fun onLinkClicked(data: Any?, dataType: Int) {
        if (dataType == 5) {
            hasPendingLink = true
        } else if (dataType == 6) {
            hasPendingLink = false
        } else if (data != null && data is String) {
            if (data.startsWith("mc://item/")) {
                val uuid = data.substringAfter("mc://item/")
                FirebaseTracker.logItemEvent("item_link_pressed")
                if (uuid.isNotBlank()) {
                    navigateWithAnim(
                        R.id.action_open_mod_detail, bundleOf(
                            "mod_item_uuid" to uuid
                        )
                    )
                }
            } else if (data.startsWith("mc://image/")) {
                val name = data.substringAfter("mc://image/")
                FirebaseTracker.logItemEvent("image_link_pressed")
                skinViewModel.skinItem.value?.previewFiles?.firstOrNull { file ->
                    file.contains(name)
                }?.let {
                    val args = bundleOf(
                        "urls" to arrayListOf(it)
                    )
                    val screenClass = ImagePreviewActivity::class.java
                    val screenIntent = Intent(context, screenClass)
                    screenIntent.putExtras(args)
                    startActivity(screenIntent)
                }
            } else if (data.startsWith("http")) {
                FirebaseTracker.logItemEvent("link_pressed")
                context?.let { openUrl(it, data) }
            }
        }
    }

    /**
     * Lazy so that Glide is bound to this fragment only when the adapter or the dialog first loads
     * an image.
     */
    private val glideRequests: GlideRequests by lazy { ImageLoader.with(this) }
}
