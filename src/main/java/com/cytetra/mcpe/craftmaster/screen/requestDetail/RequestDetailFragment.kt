/*
 * Shows one request with its header and comment list, and lets the user comment on or follow it.
 * onViewsCreated seeds the view model from the fragment arguments, bindViews starts the first load
 * and observes requestLiveData and itemsLive, and setupListeners wires the click, text, refresh
 * and scroll listeners. The header, the comment list and the refresh spinner are all driven by the
 * view model's LiveData. When commenting or following needs a login, the action is kept in
 * pendingAction, LoginActivity is started with request code 10220, and onActivityResult replays
 * the stored action on RESULT_OK.
 */
package com.cytetra.mcpe.craftmaster.screen.requestDetail

import app.norvatra.FirebaseTracker
import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.callbacks.SelectionState
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel
import com.cytetra.mcpe.craftmaster.repository.model.getAvatar
import com.cytetra.mcpe.craftmaster.repository.model.stateStr
import com.cytetra.mcpe.craftmaster.screen.login.LoginActivity
import app.constants.ActionType
import app.constants.LoadState
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader
import app.glide.ImageLoader2
import kotlinx.android.synthetic.main.fragment_request_detail.*
import kotlinx.coroutines.delay
import app.requestdetail.ui.RequestDetailAdapter
import app.requestdetail.ui.RequestDetailViewModel
import app.contextutil.ViewUtils
import app.contextutil.ViewUtils.hide
import app.contextutil.navigateWithAnim
import app.contextutil.observeFragmentAlerts
import app.contextutil.showToast
import app.contextutil.ViewUtils.show
import java.util.Locale

/**
 * Acts as the adapter's ItemClickListener and as the click listener for its own views. It is also
 * the SelectionState passed to ViewUtils.attachLoadMore, whose callbacks are answered from the
 * view model's load state.
 */
class RequestDetailFragment : BaseFragment(), ItemClickListener, View.OnClickListener,
    SelectionState {
    private val viewModel: RequestDetailViewModel by viewModels()
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var textWatcher: TextWatcher? = null
    /**
     * Both delegates are lazy, so the adapter can use requests even though requests is declared
     * after it.
     */
    private val commentAdapter: RequestDetailAdapter by lazy { RequestDetailAdapter(requests, this) }
    private val requests: GlideRequests by lazy { ImageLoader.with(this) }
    /**
     * Set only when a login screen is launched. submitComment is the only place that clears it, so
     * a replayed FOLLOW stays stored.
     */
    private var pendingAction: ActionType? = null

    override fun getLayoutId() = R.layout.fragment_request_detail

    override fun onViewsCreated() {
        selectedIndex = 3
        adIds = arrayOf(1)
        adIndex = 12
        val request = arguments?.getSerializable("request") as? RequestModel
        // A missing "request_id" argument becomes -1, which bindViews treats as having no id to
        // load by.
        viewModel.requestId =
            arguments?.getInt("request_id", -1) ?: -1
        if (request == null && viewModel.requestId < 0) {
            context?.let { showToast(it, "Sorry! We could not found your item. Please try again later.") }
            return
        }
        if (request != null) {
            // Seeding the LiveData lets the header show the passed-in request before any load
            // finishes.
            viewModel.requestLiveData.value = request
        }
    }

    override fun bindViews() {
        swipe_refresh_layout.isRefreshing = true
        // After a 300 ms delay, this loads by id when one was given and otherwise calls refresh,
        // the same call used by pull-to-refresh.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            delay(300)
            if (viewModel.requestId >= 0) {
                viewModel.loadRequestDetail()
            } else {
                viewModel.refresh()
            }
        }

        viewModel.requestLiveData.observe(viewLifecycleOwner) { request ->
            bindRequest(request)
        }
        viewModel.itemsLive.observe(viewLifecycleOwner) { items ->
            bindComments(items)
        }
        viewModel.events.observeFragmentAlerts(this, this)
    }

    override fun setupListeners() {
        image_view_back.setOnClickListener(this)
        // Binds from whatever request is already held; the requestLiveData observer binds the
        // header again on every later change.
        bindRequestHeader(viewModel.requestLiveData.value)

        item_list.layoutManager = LinearLayoutManager(context)
        setupAdapter(item_list, commentAdapter)
        (item_list.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        btn_send.setOnClickListener(this)
        image_view_clear_comment_input.setOnClickListener(this)

        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // isNullOrBlank also matches whitespace-only text, so input such as "   " keeps
                // the send button disabled.
                if (s.isNullOrBlank()) {
                    image_view_clear_comment_input.hide()
                    disableFollowView()
                } else {
                    image_view_clear_comment_input.show()
                    enableFollowView()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }

        edit_text_comment.addTextChangedListener(textWatcher)
        // The returned listener is kept so onDestroyView can remove it.
        scrollListener = ViewUtils.attachLoadMore(item_list, this)
        swipe_refresh_layout.setOnRefreshListener { refreshComments() }
        layout_toolbar.setOnClickListener(this)
    }

    override fun onDestroy() {
        // Passing null as the items clears the adapter's data when the fragment is destroyed.
        commentAdapter.update(null, loadFirst = false, forSearch = false, loadingMore = false)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Safe calls are used because the synthetic view references may already be null at this
        // point.
        scrollListener?.let { item_list?.removeOnScrollListener(it) }
        edit_text_comment?.removeTextChangedListener(textWatcher)
        item_list?.adapter = null
        swipe_refresh_layout?.setOnRefreshListener(null)
        super.onDestroyView()
    }

    private fun bindRequestHeader(request: RequestModel?) {
        if (request == null) return
        ImageLoader2.load(
            requests,
            request.createdBy.getAvatar(),
            image_view_avatar
        )
        text_view_user_name.text = request.createdBy.displayName
        val type = CategoryRepository.getInstance().categories.find {
            it.id == request.type
        } ?: CategoryModel(0, "Other", R.drawable.ic_accept, R.color.text_dark)
        text_view_request_type.text =
            String.format(Locale.getDefault(), getString(R.string.label_request_type_item), type.name)
        text_view_state.text = request.stateStr()
        text_view_state.setBackgroundResource(
            if (request.state == 1) {
                R.drawable.background_state_process
            } else {
                R.drawable.background_state_done
            }
        )
    }

    private fun bindRequest(request: RequestModel?) {
        commentAdapter.setRequest(request)
        bindRequestHeader(request)
    }

    private fun bindComments(items: List<Any>?) {
        // The flags are derived from the load state. For example, LOADING_MORE gives
        // loadFirst=false and forSearch=true, and REFRESHING gives the reverse.
        commentAdapter.update(
            items,
            loadFirst = viewModel.state.value == LoadState.REFRESHING,
            forSearch = viewModel.state.value == LoadState.LOADING_MORE,
            loadingMore = viewModel.loading
        )
        // Runs on every emission, including null, so the spinner set in bindViews stops after the
        // first result.
        swipe_refresh_layout.isRefreshing = false
    }

    private fun refreshComments() {
        viewModel.refresh()
    }

    private fun disableFollowView() {
        btn_send.isEnabled = false
        // MULTIPLY tints the send icon with the placeholder colour while sending is disabled.
        image_view_send.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.text_placeholder),
            PorterDuff.Mode.MULTIPLY
        )
    }

    private fun enableFollowView() {
        btn_send.isEnabled = true
        image_view_send.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.accent_2),
            PorterDuff.Mode.MULTIPLY
        )
    }

    private fun clearCommentInput() {
        FirebaseTracker.logItemEvent("clear_comment_request_input")
        // Setting empty text fires the text watcher, which also hides the clear icon and disables
        // sending.
        edit_text_comment.setText("")
        image_view_clear_comment_input.hide()
    }

    override fun onClick(viewObj: View?) {
        when (viewObj?.id) {
            R.id.image_view_back -> {
                findNavController().navigateUp()
            }

            R.id.image_view_clear_comment_input -> {
                clearCommentInput()
            }

            R.id.btn_send -> {
                handleCommentSend()
            }

            R.id.layout_toolbar -> {
                openAuthorProfile()
            }
        }
    }

    override fun onItemClick(
        tag: Any?,
        viewId: Int?,
        dataObj: Any?,
        adapterPosition: Int
    ) {
        // Tag 105 marks follow clicks. Only a viewId of btn_follow leads to any action.
        if (tag == 105) {
            handleFollowClick(viewId)
            return
        }
        val comment = dataObj as? CommentModel
        // Proceeds when dataObj is null or is a CommentModel, and opens a profile only for adapter
        // position 3. When dataObj is null, the bundled user is null.
        if (dataObj == null || comment != null) {
            if (adapterPosition == 3) {
                navigateWithAnim(
                    R.id.action_open_user_profile_dialog,
                    bundleOf("user" to comment?.createBy)
                )
            }
        }
    }

    private fun handleFollowClick(viewId: Int?) {
        val currentRequest = viewModel.requestLiveData.value ?: return
        if (viewId == R.id.btn_follow) {
            // The event name depends on the followed flag before the call, and it is logged even
            // when a login is needed first.
            if (currentRequest.followed) {
                FirebaseTracker.logItemEvent("unfollow_request")
            } else {
                FirebaseTracker.logItemEvent("follow_request")
            }
            // The follow path checks isLoggedIn, whereas the comment path checks whether the
            // user's access token is blank.
            if (!CategoryRepository.isLoggedIn()) {
                pendingAction = ActionType.FOLLOW
                val bundle = bundleOf("login_action" to pendingAction!!.name)
                val intent = Intent(context, LoginActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 10220)
            } else {
                viewModel.followRequest()
            }

        }
    }

    private fun handleCommentSend() {
        val currentRequest = viewModel.requestLiveData.value ?: return
        FirebaseTracker.logItemEvent("send_comment_request_pr")
        val accessToken = CategoryRepository.getInstance().user?.accessToken
        // A missing user or a null or blank token sends the user to log in first, with COMMENT
        // stored for replay.
        if (accessToken.isNullOrBlank()) {
            pendingAction = ActionType.COMMENT
            val bundle = bundleOf("login_action" to pendingAction!!.name)
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtras(bundle)
            startActivityForResult(intent, 10220)
        } else {
            submitComment()
        }
    }

    private fun submitComment() {
        // The text is read when submitting, so after a login replay the input field still supplies
        // the comment.
        val comment = edit_text_comment.text.toString()
        viewModel.sendComment(comment)
        clearCommentInput()
        pendingAction = null
    }

    private fun openAuthorProfile() {
        navigateWithAnim(
            R.id.action_open_user_profile_dialog,
            bundleOf("user" to viewModel.requestLiveData.value?.createdBy)
        )
    }

    override fun isSelected(): Boolean {
        // True only while loading that is neither a load-more nor a refresh, for example the first
        // detail load.
        return viewModel.loading && viewModel.state.value != LoadState.LOADING_MORE && viewModel.state.value != LoadState.REFRESHING
    }

    override fun getSelectedCount(): Int {
        // Counts one extra entry beyond the items. With 4 items this returns 5; with no list it
        // returns 1.
        return 1 + ((viewModel.itemsLive.value as? List<*>)?.size ?: 0)
    }

    override fun clearSelection() {
        // This callback triggers the next page of comments.
        viewModel.loadMore()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for code 10220 replays the action. A cancelled login leaves
        // pendingAction set until it is overwritten.
        if (requestCode == 10220 && resultCode == Activity.RESULT_OK) {
            pendingAction?.let {
                // Any other ActionType values are ignored.
                when (it) {
                    ActionType.COMMENT -> {
                        submitComment()
                    }

                    ActionType.FOLLOW -> {
                        viewModel.followRequest()
                    }

                    else -> {
                    }
                }
            }
        }
    }
}
