/*
 * Shows the comment thread for one mod, skin or collection item passed in the fragment arguments,
 * and lets the user page through comments, post one, report one, open an author's profile and
 * toggle the item's like. onViewsCreated puts the item into the view model, and setupListeners
 * wires the input, buttons and list only when one of those three values is set, so without an item
 * only the back button works. bindViews observes the load state and the item list and triggers the
 * first load. Posting checks the stored access token and may detour through LoginActivity,
 * resuming in onActivityResult through pendingAction. The text watcher and layout listener are
 * kept in fields so onDestroyView can remove them.
 */
package com.cytetra.mcpe.craftmaster.screen.comment

import android.content.Intent
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import event.CommandEvent
import event.EventAction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.screen.login.LoginActivity
import app.comment.CommentAdapter
import app.comment.CommentViewModel
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.repository.CategoryRepository
import kotlinx.coroutines.delay
import app.base.BaseFragment
import app.constants.ActionType
import app.constants.LoadState
import app.contextutil.ViewUtils.hide
import app.contextutil.navigateWithAnim
import app.contextutil.observeFragmentAlerts
import app.contextutil.ViewUtils.show
import app.contextutil.ViewUtils
import app.contextutil.showToast
import app.callbacks.ItemClickListener
import app.norvatra.FirebaseTracker
import app.norvatra.ItemNameValidator
import app.glide.ImageLoader
import kotlin.math.abs

class CommentFragment : BaseFragment(), View.OnClickListener, ItemClickListener {

    companion object {
        /**
         * Tags the login launch so onActivityResult can tell its result from others.
         */
        private const val REQ_COMMENT_LOGIN = 10220
    }

    /**
     * Created on first use and kept for the fragment's lifetime, outliving each view; the fragment
     * is the adapter's click listener, so load-more taps and comment actions arrive in
     * onItemClick.
     */
    private val adapter: CommentAdapter by lazy {
        CommentAdapter(ImageLoader.with(this), this)
    }
    private var textWatcher: TextWatcher? = null
    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    /**
     * Set when login is launched for an action; onActivityResult submits only when it is COMMENT
     * and clears it after any result.
     */
    private var pendingAction: ActionType? = null
    private var keyboardShown = false

    override fun getLayoutId(): Int = R.layout.fragment_comment

    /**
     * Keys are tried in order mod_item, skin_item, collection, and only the first whose value has
     * the matching type is stored. If none matches, only a toast is shown and the view model keeps
     * no item.
     */
    override fun onViewsCreated() {
        when {
            arguments?.getSerializable("mod_item") is ModItemModel -> {
                viewModel.modItems.value = arguments?.getSerializable("mod_item") as? ModItemModel
            }
            arguments?.getSerializable("skin_item") is SkinItemModel -> {
                viewModel.skinItems.value = arguments?.getSerializable("skin_item") as? SkinItemModel
            }
            arguments?.getSerializable("collection") is TalmeTroModel -> {
                viewModel.collectionItems.value = arguments?.getSerializable("collection") as? TalmeTroModel
            }
            else -> {
                context?.let { showToast(it, "Sorry! We could not found your item. Please try again later.") }
            }
        }
    }

    /**
     * viewModels() scopes the view model to this fragment, so its item and comment list survive
     * view recreation.
     */
    private val viewModel by viewModels<CommentViewModel>()

    override fun bindViews() {
        // Loads the first page only when no comments are held yet, so a recreated view reuses the
        // list already in the view model instead of reloading it.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            if (viewModel.itemsLive.value.isNullOrEmpty()) {
                delay(300L)
                viewModel.refresh()
            }
        }
        // The top progress bar reflects only REFRESHING, while LOADING_MORE is shown by the
        // adapter's own loading indicator.
        viewModel.state.observe(viewLifecycleOwner){ state ->
            if (state == LoadState.REFRESHING) {
                requireView().findViewById<ProgressBar>(ViewIds.progressBar).show()
            } else {
                requireView().findViewById<ProgressBar>(ViewIds.progressBar).hide()
            }
            adapter.setLoading(state == LoadState.LOADING_MORE)
        }
        viewModel.itemsLive.observe(viewLifecycleOwner) { items ->
            if (items.isEmpty() && viewModel.state.value != LoadState.REFRESHING) {
                requireView().findViewById<ConstraintLayout>(ViewIds.layoutEmpty).show()
                // Focus the input and open the keyboard only the first time the list is empty
                if (!keyboardShown) {
                    requireView().findViewById<EditText>(ViewIds.editTextComment).requestFocus()
                    ViewUtils.showKeyboard(requireView().findViewById<EditText>(ViewIds.editTextComment))
                    keyboardShown = true
                }
            } else {
                requireView().findViewById<ConstraintLayout>(ViewIds.layoutEmpty).hide()
            }
            // Besides the items, the adapter receives whether a refresh is running and the view
            // model's loading flag.
            adapter.updateItems(items, viewModel.state.value == LoadState.REFRESHING, viewModel.loading)
        }
        viewModel.events.observeFragmentAlerts(this, this)
    }

    override fun setupListeners() {
        requireView().findViewById<ImageView>(ViewIds.image_view_back).setOnClickListener(this)
        // Without an item the send, like and clear buttons, the text watcher and the RecyclerView
        // setup are all skipped.
        if (viewModel.modItems.value != null || viewModel.collectionItems.value != null || viewModel.skinItems.value != null) {
            requireView().findViewById<TextView>(ViewIds.textViewItemName).text = viewModel.getItemName()
            requireView().findViewById<RelativeLayout>(ViewIds.btn_send).setOnClickListener(this)
            requireView().findViewById<ImageView>(ViewIds.image_view_item_action).setOnClickListener(this)
            requireView().findViewById<ImageView>(ViewIds.image_view_clear_comment_input).setOnClickListener(this)
            requireView().findViewById<EditText>(ViewIds.editTextComment).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Whitespace-only input counts as empty: typing "   " hides the clear icon and
                    // disables send.
                    if (s != null && s.isNotBlank()) {
                        requireView().findViewById<ImageView>(ViewIds.image_view_clear_comment_input).show()
                        enableSendButton()
                    } else {
                        requireView().findViewById<ImageView>(ViewIds.image_view_clear_comment_input).hide()
                        disableSendButton()
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            }.also { textWatcher = it })
            setUpRecyclerView()
        }
    }

    /**
     * Detaches the stored listeners and the adapter, because the adapter lives in a fragment field
     * and would otherwise stay referenced by the old RecyclerView.
     */
    override fun onDestroyView() {
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView)?.removeOnLayoutChangeListener(layoutChangeListener)
        requireView().findViewById<EditText>(ViewIds.editTextComment)?.removeTextChangedListener(textWatcher)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter = null
        super.onDestroyView()
    }

    private fun clearCommentInput() {
        // Setting empty text also fires the watcher, which hides the clear icon and disables send.
        requireView().findViewById<EditText>(ViewIds.editTextComment).setText("")
        requireView().findViewById<ImageView>(ViewIds.image_view_clear_comment_input).hide()
    }

    /**
     * MULTIPLY tints the send icon with the placeholder colour so it looks inactive;
     * enableSendButton applies the accent colour the same way.
     */
    private fun disableSendButton() {
        requireView().findViewById<RelativeLayout>(ViewIds.btn_send).isEnabled = false
        requireView().findViewById<ImageView>(ViewIds.imageViewSend)
            .setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.text_placeholder),
                PorterDuff.Mode.MULTIPLY
            )
    }

    private fun enableSendButton() {
        requireView().findViewById<RelativeLayout>(ViewIds.btn_send).isEnabled = true
        requireView().findViewById<ImageView>(ViewIds.imageViewSend)
            .setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.accent_2),
                PorterDuff.Mode.MULTIPLY
            )
    }

    /**
     * The adapter reports the load-more row with the string "load_more". For a CommentModel,
     * action 8 opens the report dialog and action 3 opens the author's profile; any other action
     * does nothing.
     */
    override fun onItemClick(sender: Any?, position: Int?, item: Any?, action: Int) {
        when {
            item == "load_more" -> {
                FirebaseTracker.logItemEvent("comment_item_load_more_pr")
                viewModel.loadMore()
            }
            item != null
                    && item is CommentModel -> {
                when (action) {
                    8 -> {
                        openReportDialog(item)
                    }
                    3 -> {
                        navigateWithAnim(
                            R.id.action_open_user_profile_dialog,
                            bundleOf("user" to item.createBy)
                        )
                    }
                }
            }
        }
    }

    /**
     * Checks mod, then skin, then collection. The previous screen is sent the negation of the
     * current state before the view model toggles it, e.g. liked true logs an unlike and sends
     * false.
     */
    private fun onLikeClicked(){
        val modItem = viewModel.modItems.value
        if (modItem != null) {
            if (modItem.liked) {
                FirebaseTracker.logItemEvent("item_unlike_pr")
            } else {
                FirebaseTracker.logItemEvent("item_like_pr")
            }
            sendLikedResult(!modItem.liked)
            viewModel.likeModItem()
        }else {
            val skinItem = viewModel.skinItems.value
            if (skinItem != null){
                if (skinItem.liked) {
                    FirebaseTracker.logItemEvent("skin_unlike_pr")
                } else {
                    FirebaseTracker.logItemEvent("skin_like_pr")
                }
                sendLikedResult(!skinItem.liked)
                viewModel.likeSkinItem()
            }else{
                val collection = viewModel.collectionItems.value
                if (collection != null){
                    if (collection.liked) {
                        FirebaseTracker.logItemEvent("col_unlike_pr")
                    } else {
                        FirebaseTracker.logItemEvent("col_like_pr")
                    }
                    sendLikedResult(!collection.liked)
                    viewModel.likeCollectionItem()
                }
            }
        }
    }

    /** The detail screen that opened the comments reloads when this differs from the like state it shows. */
    private fun sendLikedResult(liked: Boolean) {
        // Written to the previous back stack entry's SavedStateHandle under "liked"; when there is
        // no previous entry, nothing is stored.
        findNavController().previousBackStackEntry?.savedStateHandle?.set("liked", CommandEvent<Any>(EventAction.RESULT_OK, liked))
    }

    private fun openReportDialog(comment: CommentModel) {
        // Labels where the report came from; a skin item matches neither branch and keeps "Comment
        // list".
        var item = "Comment list"
        if (viewModel.modItems.value != null){
            item = "Mod item comment list"
        }else if (viewModel.collectionItems.value != null){
            item = "Collection item comment list"
        }
        navigateWithAnim(R.id.action_open_ugc_report,
            bundleOf(
                "uid" to comment.createBy.id.toString(),
                "item_id" to comment.id.toString(),
                "report_from" to item
            )
        )
    }

    private fun onSendClicked() {
        FirebaseTracker.logItemEvent("send_comment_item_pr")
        // A null or blank token means the user is not logged in: LoginActivity is started with
        // COMMENT as login_action, and the comment is posted later from onActivityResult.
        val accessToken = CategoryRepository.getInstance().user?.accessToken
        if (accessToken.isNullOrBlank()) {
            val action = ActionType.COMMENT
            val bundle = bundleOf("login_action" to action.name)
            val intent = Intent(context, LoginActivity::class.java).apply {
                putExtras(bundle)
            }
            startActivityForResult(intent, REQ_COMMENT_LOGIN)
            pendingAction = action
        } else {
            submitComment()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code with RESULT_OK and a pending COMMENT posts. pendingAction is
        // cleared on every result, so after a cancelled login the user must tap send again.
        if (requestCode == REQ_COMMENT_LOGIN && resultCode == android.app.Activity.RESULT_OK) {
            if (pendingAction == ActionType.COMMENT) submitComment()
        }
        pendingAction = null
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.image_view_back -> findNavController().navigateUp()
            R.id.image_view_clear_comment_input -> {
                FirebaseTracker.logItemEvent("clear_comment_item_input")
                clearCommentInput()
            }
            R.id.btn_send -> onSendClicked()
            R.id.image_view_item_action -> onLikeClicked()
        }
    }

    private fun setUpRecyclerView() {
        // With reverseLayout true, item 0 is drawn at the bottom, and stackFromEnd keeps a short
        // list against that end.
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true).apply {
            stackFromEnd = true
        }
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            this.layoutManager = layoutManager
            this.adapter = this@CommentFragment.adapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        // Keeps the list anchored when the layout height changes (e.g. the keyboard opens or closes)
        var scrollRemain = -1
        layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            val yDiff = oldBottom - bottom
            if (abs(yDiff) > 0) {
                val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
                // Example: range 3000, extent 1000, offset 1500 and a 400 px shrink give 3000 -
                // 1000 - 400 - 1500 = 100.
                val availableToScroll = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent() - abs(yDiff) - recyclerView.computeVerticalScrollOffset()
                // On shrinking, the room is saved and the list scrolls by the same amount so its
                // visible end stays in view.
                if (yDiff > 0) {
                    scrollRemain = availableToScroll
                    recyclerView.post { view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.smoothScrollBy(0, yDiff) }
                } else {
                    // On growing, the list scrolls back at once if room remains. Otherwise it
                    // scrolls only if the saved room is at least the change minus 100, e.g. 300 or
                    // more for a 400 px growth.
                    if (availableToScroll > 0) {
                        // Posting runs the scroll after the current layout pass; the RecyclerView
                        // is looked up again through view, so nothing happens once the view is
                        // gone.
                        recyclerView.post { view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.scrollBy(0, yDiff) }
                    } else if (scrollRemain >= abs(yDiff) - 100) {
                        recyclerView.post { view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.scrollBy(0, yDiff) }
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).addOnLayoutChangeListener(layoutChangeListener)
    }

    private fun submitComment() {
        val text = requireView().findViewById<EditText>(ViewIds.editTextComment).text.toString().trim()
        // The trimmed text must pass the validator; if it fails, an alert is shown and the input
        // is left as typed.
        if (!ItemNameValidator.isValidName(text)) {
            showAlertRes(R.string.message_comment_not_valid)
            return
        }
        // After handing the text to the view model, the input is cleared and any pending login
        // action is dropped.
        viewModel.sendComment(text)
        clearCommentInput()
        pendingAction = null
    }
}
