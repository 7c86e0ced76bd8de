/*
 * Shows one TalmeTroModel collection in a list of its items and comments, and routes every tap
 * from the list, the options sheet and the header buttons to a handler that navigates, opens a
 * dialog or calls the view model. The collection comes from the fragment arguments on first
 * creation and is then held in viewModel.collection, which each handler reads at click time.
 * Actions that need an access token launch LoginActivity for a result and store the action in
 * pendingAction, and onActivityResult replays it only after a successful login. View-model
 * LiveData drives the adapter, the share progress bar and leaving the screen once an action
 * reports DONE.
 */
package com.cytetra.mcpe.craftmaster.screen.talmeTro.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.constants.ActionType
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.contextutil.createAlertDialog
import app.contextutil.getAppName
import app.contextutil.getStorePageUrl
import app.contextutil.navigateWithAnim
import app.contextutil.navigateWithInterstitialAd
import app.contextutil.observeFragmentAlerts
import app.contextutil.showResToast
import app.contextutil.showToast
import app.glide.ImageLoader
import app.talmetro.TalmeTroDetailAdapter
import app.talmetro.TalmeTroDetailViewModel
import app.talmetro.TalmeTroOptionsSheet
import app.repository.CategoryRepository
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.screen.login.LoginActivity
import com.google.firebase.analytics.FirebaseAnalytics
import event.CommandEvent
import event.EventAction
import event.EventObserver
import java.util.Locale

/**
 * Passes itself as the click listener to the adapter and the options sheet, so their clicks arrive
 * in onItemClick. The back and more-options buttons use onClick instead.
 */
class TalmeTroDetailFragment : BaseFragment(), ItemClickListener, View.OnClickListener {

    /**
     * Scoped to this fragment by viewModels(), so the collection, ids and share state survive
     * configuration changes and view recreation.
     */
    private val viewModel: TalmeTroDetailViewModel by viewModels()
    private val glideRequests by lazy { ImageLoader.with(this) }
    /**
     * Lazy and held by the fragment, so one adapter outlives each view it is attached to.
     * onDestroyView detaches it from the RecyclerView.
     */
    private val adapter by lazy { TalmeTroDetailAdapter(glideRequests, this) }
    /**
     * Set right after LoginActivity is launched and consumed in onActivityResult, which always
     * clears it. Null means there is nothing to replay.
     */
    private var pendingAction: ActionType? = null
    /**
     * Kept so a new sheet can replace an open one, the options branch of onItemClick can close it
     * after a choice, and onDestroyView can close it.
     */
    private var optionsSheet: TalmeTroOptionsSheet? = null
    /**
     * An unchanged name such as "Mods" saved as "Mods" makes no rename call. If no collection is
     * loaded, the name is compared against null and the rename still goes through.
     */
    private fun saveCollectionName(newName: String) {
        val current = viewModel.collection.value

        if (newName == current?.name) {// nothing change
            return
        }

        viewModel.renameCollection(newName)
    }


    /**
     * Reuses the collection-creator name input, hides its public checkbox and prefills the current
     * name. Both buttons are created with null listeners and rebound once the dialog is shown. A
     * blank name can then keep the dialog open, because the default button handling would dismiss
     * it.
     */
    private fun showRenameDialog() {
        loadingView = LayoutInflater.from(context)
            .inflate(R.layout.view_mod_collection_creator_name_input, null)
        val alertDialogBuilder = createAlertDialog(requireContext())
            .setView(loadingView).setTitle(R.string.title_rename_mod_collection)
            .setCancelable(false)
            .setNegativeButton(R.string.label_btn_cancel, null)
            .setPositiveButton(R.string.label_btn_save, null)

        loadingView?.findViewById<View>(R.id.checkbox_public)?.let {
            ViewUtils.hide(it)
        }
        val edtCollectionName =
            loadingView?.findViewById<EditText>(R.id.edit_text_collection_name)
        edtCollectionName?.setText(viewModel.collection.value?.name ?: null)
        alertDialog = alertDialogBuilder.create()
        // getButton returns buttons only after the dialog is shown, so the click handlers are
        // attached in the show listener, which must be set before show().
        alertDialog!!.setOnShowListener(DialogInterface.OnShowListener { dialog ->
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE)
                ?.setOnClickListener {
                    dismissAlert()
                }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                val collectionName = edtCollectionName?.text?.toString()
                // Null, empty or whitespace-only input such as "   " shows an error toast and
                // leaves the dialog open for another try.
                if (collectionName.isNullOrBlank()) {
                    context?.let { showResToast(it, R.string.error_input_mod_collection_name) }
                } else {
                    saveCollectionName(collectionName)
                    dismissAlert()
                }
            }
            // Runs when the dialog appears, so focus and the keyboard land on the name field
            // without a tap.
            loadingView?.findViewById<EditText>(R.id.edit_text_collection_name)?.let {
                it.requestFocus()
                ViewUtils.showKeyboard(it)
            }
        })
        alertDialog!!.show()
    }

    /**
     * A pending action is replayed only for request 10220 with RESULT_OK. A cancelled login or any
     * other result still clears pendingAction, so a later result cannot replay an old action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 10220) {
            performPendingAction(pendingAction)
        }
        pendingAction = null
    }

    override fun getLayoutId(): Int = R.layout.fragment_mod_collection_detail

    /**
     * Arguments are copied only while the view model has no collection, so a recreated view keeps
     * what the view model already holds. When the "collection" argument is absent, the value stays
     * null and onResume has to load it.
     */
    override fun onViewsCreated() {
        selectedIndex = 3
        adIds = arrayOf(3)
        if (viewModel.collection.value == null) {
            viewModel.collection.value =
                arguments?.getSerializable("collection") as? TalmeTroModel
            try {
                // The id is read as a Long or an Int; a missing id or any other failure leaves
                // collectionId unset.
                viewModel.collectionId = try {
                    (arguments?.get("collection_id") as? Number)?.toLong()
                } catch (e: Exception) {
                    arguments?.getInt("collection_id")?.toLong()
                }
            } catch (e: Exception) {
            }
            viewModel.collectionUuid = arguments?.getString("collection_uuid")
            // A missing "from_lib" flag or missing arguments both leave dirty false.
            viewModel.dirty = arguments?.getBoolean("from_lib", false) ?: false
        }
    }

    /**
     * The author's id goes in as uid and the comment's id as item_id. The fixed report_from label
     * tells the report screen where the report came from.
     */
    private fun reportComment(comment: CommentModel) {
        navigateWithAnim(
            R.id.action_open_ugc_report,
            bundleOf(
                "uid" to comment.createBy.id.toString(),
                "item_id" to (comment.id.toString()),
                "report_from" to "Mod item detail teasing comments"
            )
        )
    }

    /**
     * A refresh starts before the observers attach. Each collection value pushed to the adapter
     * also stops the swipe spinner, so both a pull-to-refresh and this first load end their
     * spinner when data arrives.
     */
    override fun bindViews() {
        viewModel.refreshCollection()

        viewModel.collection.observe(viewLifecycleOwner) { talmeTro ->
            adapter.setTalmeTro(talmeTro)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }

        viewModel.shareLoadingState.observe(viewLifecycleOwner) { loadingState ->
            val progressLayout =
                requireView().findViewById<RelativeLayout>(R.id.layout_horizontal_progress)
            when (loadingState) {
                LoadState.LOADING -> ViewUtils.show(progressLayout)
                LoadState.DONE -> {
                    // The chooser opens only when the progress bar is visible at DONE. LiveData
                    // gives each new observer its latest value, so without this check a stored
                    // DONE could reopen the share sheet when the view is rebuilt.
                    if (progressLayout.visibility == View.VISIBLE) {
                        val shareUrl = viewModel.shareUrl
                        if (!shareUrl.isNullOrBlank()) {
                            shareWithUrl(shareUrl)
                        }
                    }
                    ViewUtils.hide(progressLayout)
                }
                else -> ViewUtils.hide(progressLayout)
            }
        }

        // Leaves the screen whenever the view model reports an action as DONE.
        viewModel.actionState.observe(viewLifecycleOwner) { actionState ->
            if (actionState == LoadState.DONE) {
                findNavController().navigateUp()
            }
        }

        viewModel.comments.observe(viewLifecycleOwner) { comments ->
            adapter.setComments(comments)
        }
        viewModel.events.observeFragmentAlerts(viewLifecycleOwner, this)
        // Listens for a "liked" result on this destination's saved state. It acts only on
        // RESULT_OK events whose data is a Boolean and ignores all other payloads.
        findNavController().currentBackStackEntry?.savedStateHandle?.let {
            it.getLiveData<CommandEvent<Any>>("liked")
                .observe(viewLifecycleOwner, EventObserver { event ->
                    if (event.action == EventAction.RESULT_OK && event.data != null && event.data is Boolean) {
                        updateLikeState(event.data as Boolean)
                    }
                })
        }

    }

    /**
     * Checks run in this order: nothing is loaded, the collection is empty, the collection is not
     * public, a share URL is already cached, the id is positive, a token exists. For example, a
     * public collection with no cached URL, id 0 and a blank token opens the login screen and
     * queues SHARE_COLLECTION. With id 5 it calls shareCollection without checking for a token.
     */
    private fun onShareClicked() {
        val collection = viewModel.collection.value ?: return

        if (collection.items.isNullOrEmpty()) {
            context?.let { showResToast(it, R.string.ms_collection_is_empty) }
            return
        }

        if (collection.hasPublic == true) {
            val shareUrl = viewModel.shareUrl
            if (!shareUrl.isNullOrBlank()) {
                shareWithUrl(viewModel.shareUrl)
                return
            }
            if (collection.id > 0) {
                viewModel.shareCollection()
                return
            }
            val accessToken = CategoryRepository.getInstance().user?.accessToken
            if (accessToken.isNullOrBlank()) {
                val bundle = bundleOf("login_action" to ActionType.SHARE_COLLECTION.name)
                val intent = Intent(context, LoginActivity::class.java)
                bundle?.let { intent.putExtras(it) }
                startActivityForResult(
                    intent,
                    10220
                )
                // Setting this after startActivityForResult is enough, because the result arrives
                // only after LoginActivity returns.
                pendingAction = ActionType.SHARE_COLLECTION
                return
            }
            viewModel.shareCollection()
        } else {
            context?.let { showResToast(it, R.string.ms_collection_is_private_make_public) }
        }
    }

    /**
     * If there is no collection, no id and a blank uuid, the screen shows a toast and returns
     * early. Only the back button then works, because the options button, list and refresh
     * listener are never wired.
     */
    override fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)

        if (viewModel.collection.value == null && viewModel.collectionId == null) {
            if (viewModel.collectionUuid.isNullOrBlank()) {
                context?.let { showToast(it, "Sorry! We could not found your item. Please try again later.") }
                return
            }
        }

        requireView().findViewById<ImageView>(R.id.btn_more_options)
            .setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.viewList).layoutManager =
            LinearLayoutManager(
                requireContext()
            )
        setupAdapter(requireView().findViewById<RecyclerView>(R.id.viewList), adapter)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener {
                viewModel.refreshCollection()
            }

    }

    /**
     * Requires a non-empty collection with a non-blank uuid that is public. Login is not checked
     * here. Callers check it first, or the method runs again from performPendingAction after
     * login.
     */
    @SuppressLint("CheckResult")
    private fun onCommentsClicked() {
        val collection = viewModel.collection.value ?: return
        if (collection.items.isNullOrEmpty()) {
            context?.let { showResToast(it, R.string.ms_collection_is_empty) }
            return
        }

        if (collection.uuid.isNullOrBlank() || collection.hasPublic != true) {
            context?.let { showResToast(it, R.string.ms_collection_is_private_make_public) }
            return
        }
        navigateWithAnim(
            R.id.action_open_comments,
            bundleOf("collection" to viewModel.collection.value)
        )
    }

    /**
     * The title falls back to the app name when the collection has no name, and the URL falls back
     * to the store page when shareUrl is null. Both are then filled, in that order, into the
     * share-message format string.
     */
    private fun shareWithUrl(shareUrl: String?) {
        val collection = viewModel.collection.value

        val title = collection?.name ?: context?.let { getAppName(it) }
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_TEXT,
                String.format(
                    Locale.getDefault(),
                    getString(R.string.message_share_with_friends),
                    title,
                    shareUrl ?: context?.let { getStorePageUrl(it) }
                )
            )
            type = "text/plain"
        }
        // Ads are re-allowed on the application instance just before the app hands off to the
        // system chooser.
        MCApplication.instance?.setAdsAllowed(true)
        startActivity(
            Intent.createChooser(
                sendIntent,
                resources.getText(R.string.label_share_with_friends)
            )
        )
    }

    /**
     * Runs before super.onDestroyView because requireView throws once the view is gone. The
     * adapter and the refresh listener are cleared so the lazy adapter does not stay bound to a
     * dead view. The sheet is closed with state loss allowed, since state may already be saved by
     * now.
     */
    override fun onDestroyView() {
        requireView().findViewById<RecyclerView>(R.id.viewList).adapter = null
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener(null)
        optionsSheet?.dismissAllowingStateLoss()
        super.onDestroyView()
    }

    /**
     * Refreshes here only when no collection is loaded, for example when the screen was opened
     * with just an id or uuid.
     */
    override fun onResume() {
        super.onResume()
        if (viewModel.collection.value == null) {
            viewModel.refreshCollection()
        }

    }

    /**
     * The integer in view picks the branch: codes 6, 3, 4, 7 and 5 each have their own branch. Any
     * other value, including null, is treated as a choice from the options sheet and matched by
     * id.
     */
    override fun onItemClick(view: Any?, id: Int?, obj: Any?, position: Int) {
        val firebaseTracker = FirebaseTracker

        when (view) {
            6 -> {
                if (id == R.id.btn_add) {
                    firebaseTracker.logItemEvent("col_add_item_pr", "6")
                    onAddItemClicked()
                } else if (id == R.id.btn_open_all_item) {
                    firebaseTracker.logItemEvent("col_all_item_pr", "6")
                    openModItemInCollection()
                } else {
                    // Any other id under code 6 is passed on as the item position. openModItem
                    // returns early unless obj is a ModItemModel.
                    openModItem(id, obj)
                }
            }
            3 -> {
                if (id == R.id.btn_like) {
                    firebaseTracker.logItemEvent("col_like_pr", "3")
                    onLikeClicked()
                } else if (id == R.id.btn_share) {
                    firebaseTracker.logItemEvent("col_share_pr", "3")
                    onShareClicked()
                } else if (id == R.id.btn_get) {
                    firebaseTracker.logItemEvent("col_get_pr", "3")
                    confirmClone()
                } else if (id == R.id.option_report) {
                    // The report targets the collection's uuid when there is one, otherwise its
                    // numeric id. The uid becomes an empty string when the creator is unknown.
                    navigateWithAnim(
                        R.id.action_open_ugc_report,
                        bundleOf(
                            "uid" to (viewModel.collection.value?.createdBy?.id?.toString()
                                ?: ""),
                            "item_id" to (viewModel.collection.value?.uuid
                                ?: viewModel.collection?.value?.id?.toString()),
                            "report_from" to "Collection Detail Report"
                        )
                    )
                }
            }

            4 -> {
                firebaseTracker.logItemEvent("col_edit_desc_pr")
                openDescriptionEditor()
            }
            7 -> {
                firebaseTracker.logItemEvent("col_edit_tags_pr")
                openTagEditor()
            }
            5 -> {
                firebaseTracker.logItemEvent("col_comment_pr")
                onCommentItemClick(id, position, obj)
            }
            else -> {
                // Every choice in this branch closes the options sheet first, including ids that
                // match no case below.
                optionsSheet?.dismiss()
                if (id == R.id.option_rename) {
                    firebaseTracker.logItemEvent("col_edit_name_pr")
                    showRenameDialog()
                } else if (id == R.id.option_add_item) {
                    onAddItemClicked()
                } else if (id == R.id.option_delete) {
                    firebaseTracker.logItemEvent("col_delete_pr")
                    confirmDelete()
                } else if (id == R.id.option_public_state) {
                    firebaseTracker.logItemEvent("col_change_public_st_pr")
                    onPublicStateClicked()
                } else if (id == R.id.option_share) {
                    firebaseTracker.logItemEvent("col_share_pr")
                    onShareClicked()
                } else if (id == R.id.option_report) {
                    navigateWithAnim(
                        R.id.action_open_ugc_report,
                        bundleOf(
                            "uid" to (viewModel.collection.value?.createdBy?.id?.toString()
                                ?: ""),
                            "item_id" to (viewModel.collection.value?.uuid
                                ?: viewModel.collection?.value?.id?.toString()),
                            "report_from" to "Collection Detail Report"
                        )
                    )
                }
            }
        }

    }

    /**
     * Login is required only when no comments are loaded, that is, when the value is null or
     * empty. If comments exist, this goes straight to onCommentsClicked, which checks again that
     * the collection is public.
     */
    private fun onCommentAddClicked() {
        val value = viewModel.comments.value
        if (value.isNullOrEmpty()) {
            val accessToken = CategoryRepository.getInstance().user?.accessToken
            if (accessToken.isNullOrBlank()) {
                val bundle = bundleOf("login_action" to ActionType.COMMENT.name)
                val intent = Intent(context, LoginActivity::class.java)
                bundle?.let { intent.putExtras(it) }
                startActivityForResult(
                    intent,
                    10220
                )
                pendingAction = ActionType.COMMENT
                return
            }
        }

        onCommentsClicked()
    }

    private fun onAddItemClicked() {
        FirebaseTracker.logItemEvent("col_add_item_pr")
        navigateWithAnim(
            R.id.action_open_mod_item_picker,
            bundleOf("collection" to viewModel.collection.value)
        )
    }


    /**
     * The prompt text depends on the current state: one message to make a public collection
     * secret, another to make a private one open. Confirming either logs the user in with
     * PUBLIC_COLLECTION queued or toggles the status at once. The negative handler does nothing.
     */
    private fun onPublicStateClicked() {
        val currentCollection = viewModel.collection.value ?: return
        val message =
            getString(if (currentCollection.hasPublic == true) R.string.ms_collection_change_public_state_2_secret else R.string.ms_collection_change_public_state_2_open)

        showAlertDialog(
            null,
            message,
            { alertDialog, _ ->
                val accessToken = CategoryRepository.getInstance().user?.accessToken
                if (accessToken.isNullOrBlank()) {
                    val bundle = bundleOf("login_action" to ActionType.PUBLIC_COLLECTION.name)
                    val intent = Intent(context, LoginActivity::class.java)
                    bundle?.let { intent.putExtras(it) }
                    startActivityForResult(
                        intent,
                        10220
                    )
                    pendingAction = ActionType.PUBLIC_COLLECTION
                } else {
                    viewModel.changePublicStatus()
                }
            },
            { alertDialog, _ ->

            })
    }



    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                findNavController().navigateUp()
            }
            R.id.btn_more_options -> {
                openOptions()
            }
        }
    }

    /**
     * Refreshes only when a collection is loaded and its liked flag differs from the result. For
     * example, liked false with a result of true refreshes, while true with true does nothing.
     */
    private fun updateLikeState(liked: Boolean) {
        if (viewModel.collection.value != null && viewModel.collection.value?.liked != liked) {
            viewModel.refreshCollection()
        }
    }

    /**
     * The position code picks the action. Code 3 with a CommentModel opens the author's profile,
     * and code 8 with a CommentModel reports that comment. Any other position logs a teasing click
     * and goes to the add-comment flow.
     */
    private fun onCommentItemClick(view: Int?, position: Int, obj: Any?) {
        if (position == 3 && obj is CommentModel) { // click open user profile
            FirebaseTracker.logItemEvent("user_item_pr")
            navigateWithAnim(
                R.id.action_open_user_profile_dialog,
                bundleOf("user" to obj.createBy)
            )
            return
        } else if (position == 8 && obj != null && obj is CommentModel) { // click report a comment
            reportComment(obj)
            return
        }
        FirebaseTracker.logItemEvent("detail_comment_teasing_pr")
        onCommentAddClicked()
    }

    /**
     * The collection name is filled into the prompt and may print as "null" if nothing is loaded.
     * Confirming logs the event, asks the view model to delete, then dismisses the dialog.
     */
    private fun confirmDelete() {
        val message = String.format(
            Locale.getDefault(),
            getString(R.string.message_prompt_delete_collection),
            viewModel.collection.value?.name
        )
        showAlertDialog(
            null,
            message,
            { alertDialog, _ ->
                FirebaseTracker.logItemEvent("col_confirm_delete_col")
                viewModel.deleteCollection()
                alertDialog.dismiss()
            },
            { alertDialog, _ ->
                alertDialog.dismiss()
            },
            getString(R.string.label_btn_delete))
    }

    private fun openDescriptionEditor() {
        navigateWithAnim(
            R.id.action_open_mod_collection_description_editor,
            bundleOf("collection" to viewModel.collection.value)
        )
    }

    private fun openTagEditor() {
        navigateWithAnim(
            R.id.action_open_mod_collection_tag_editor,
            bundleOf("collection" to viewModel.collection.value)
        )
    }


    /**
     * Only public collections can be cloned; a private one shows the make-public toast instead.
     * This path does not check for a login.
     */
    private fun confirmClone() {
        val collection = viewModel.collection.value ?: return
        if (collection.hasPublic != true) {
            context?.let { showResToast(it, R.string.ms_collection_is_private_make_public) }
            return
        }
        val message =
            getString(R.string.ms_clone_collection)

        showAlertDialog(
            null,
            message,
            { _, _ ->
                viewModel.cloneCollection()
            },
            { _, _ ->

            }
        )
    }


    /**
     * Logs a SELECT_ITEM event, using the id argument as the item position. It then navigates to
     * the mod detail through the interstitial-ad helper.
     */
    private fun openModItem(view: Int?, obj: Any?) {
        if (obj !is ModItemModel) return
        val firebaseTracker = FirebaseTracker

        firebaseTracker.logItemEvent(
            FirebaseAnalytics.Event.SELECT_ITEM,
            itemPosition = view,
            itemName = obj.name,
            itemId = obj.id.toString()
        )

        navigateWithInterstitialAd(
            R.id.action_open_mod_detail,
            bundleOf("mod_item" to obj)
        )
    }

    /**
     * The checks run in order: empty, then login, then public with a uuid. So a signed-out user
     * tapping like on a non-empty private collection is sent to log in first.
     */
    private fun onLikeClicked() {
        val collection = viewModel.collection.value ?: return
        if (collection.items.isNullOrEmpty()) {
            context?.let { showResToast(it, R.string.ms_collection_is_empty) }
            return
        }
        val accessToken = CategoryRepository.getInstance().user?.accessToken
        if (accessToken.isNullOrBlank()) {
            val bundle = bundleOf("login_action" to ActionType.LIKE.name)
            val intent = Intent(context, LoginActivity::class.java)
            bundle?.let { intent.putExtras(it) }
            startActivityForResult(
                intent,
                10220
            )
            pendingAction = ActionType.LIKE
            return
        }
        if (collection.uuid.isNullOrBlank() || collection.hasPublic != true) {
            context?.let { showResToast(it, R.string.ms_collection_is_private_make_public) }
            return
        }

        viewModel.likeCollection()
    }

    /**
     * COMMENT replays through onCommentsClicked, so its empty and public checks run again. LIKE,
     * SHARE_COLLECTION and PUBLIC_COLLECTION call the view model directly. Null and any other
     * action do nothing.
     */
    private fun performPendingAction(pendingAction: ActionType?) {
        when (pendingAction) {
            ActionType.LIKE -> viewModel.likeCollection()
            ActionType.COMMENT -> onCommentsClicked()
            ActionType.SHARE_COLLECTION -> viewModel.shareCollection()
            ActionType.PUBLIC_COLLECTION -> viewModel.changePublicStatus()
            else -> Unit
        }
    }

    /**
     * Does nothing until a collection is loaded. Any sheet already open is dismissed before the
     * new one is created, so only one is tracked in optionsSheet.
     */
    private fun openOptions() {
        val model = viewModel.collection.value ?: return
        optionsSheet?.dismiss()
        optionsSheet = TalmeTroOptionsSheet.newInstance(this)
        optionsSheet?.show(childFragmentManager, model)
    }

    /**
     * Passes the whole collection, which may be null, and opens the screen through the
     * interstitial-ad helper like the single-item path.
     */
    private fun openModItemInCollection() {
        navigateWithInterstitialAd(
            R.id.action_open_mod_item_in_collection,
            bundleOf("collection" to viewModel.collection.value)
        )
    }
}
