/*
 * Shows a chat-style list of contact messages with a text box for sending new ones. bindViews
 * observes the view model's load state, item list and events, and feeds messages from the
 * session's conversations into the view model. setupListeners wires the buttons, an input watcher
 * that enables or disables sending, and a bottom-anchored RecyclerView with a load-more listener.
 * The watcher and scroll listener are kept in fields so onDestroyView can detach them and the
 * adapter from the view. The fragment is also the ItemClickListener and SelectionState for the
 * adapter and the load-more helper.
 */
package com.cytetra.mcpe.craftmaster.screen.contact

import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvatra.FirebaseTracker
import app.base.BaseFragment
import app.session.conversations
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ConversationMessageModel
import contact.ContactAdapter
import app.contact.ContactUsViewModel
import app.contextutil.ViewUtils
import app.contextutil.observeFragmentAlerts
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import app.contextutil.showResToast
import kotlinx.coroutines.delay
import app.callbacks.ItemClickListener
import app.callbacks.SelectionState
import app.constants.LoadState

class ContactUsFragment : BaseFragment(), View.OnClickListener, ItemClickListener, SelectionState {

    /**
     * Created on first use and held by the fragment, so the same adapter is reattached if the view
     * is rebuilt.
     */
    private val adapter by lazy {
        ContactAdapter(this)
    }

    private val viewModel: ContactUsViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_contact_us
    }

    override fun bindViews() {

        // Shown before any state arrives, so the spinner is visible until the first state update.
        requireView().findViewById<ProgressBar>(R.id.progress_bar).show()
        // Scroll to the newest message only once, on the first non-empty list
        var initState = true
        // LOADING and REFRESHING show the spinner and hide reload; every other state, LOADING_MORE
        // included, does the reverse.
        viewModel.state.observe(viewLifecycleOwner) { loadState ->
            if (loadState == LoadState.LOADING || loadState == LoadState.REFRESHING) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).show()
                requireView().findViewById<ImageView>(R.id.image_view_reload).hide()
            } else {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).hide()
                requireView().findViewById<ImageView>(R.id.image_view_reload).show()
            }
        }

        viewModel.itemsLive.observe(viewLifecycleOwner) { items ->
            adapter.update(items, viewModel.state.value == LoadState.REFRESHING, viewModel.loading)
            // A null list is treated like an empty one and shows the empty layout.
            if (items == null || items.isEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.layout_empty).show()
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.layout_empty).hide()
            }
            if (initState && items != null && items.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.item_list).scrollToPosition(0)
                initState = false
            }
        }

        viewModel.events.observeFragmentAlerts(viewLifecycleOwner, this)

        // If conversations is null no observer is added; null emissions are skipped and the rest
        // are merged in through addMessages.
        conversations?.observe(viewLifecycleOwner) {
            it?.let { viewModel.addMessages(it) }
        }

    }

    override fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.image_view_back).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_send).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.image_view_reload).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.image_view_clear_comment_input)
            .setOnClickListener(this)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Blank input, such as "   ", hides the clear icon and disables sending; any
                // non-blank text does the opposite.
                if (s.isNullOrBlank()) {
                    requireView().findViewById<ImageView>(R.id.image_view_clear_comment_input)
                        .hide()
                    disableSend()
                } else {
                    requireView().findViewById<ImageView>(R.id.image_view_clear_comment_input)
                        .show()
                    enableSend()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }
        requireView().findViewById<EditText>(R.id.edit_text_comment).addTextChangedListener(watcher)
        // Kept so onDestroyView can remove this exact watcher.
        textWatcher = watcher

        val layoutManager = LinearLayoutManager(context)
        // With reverseLayout, position 0 sits at the bottom, and stackFromEnd keeps a short list
        // anchored there, so scrollToPosition(0) brings the bottom into view.
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true
        requireView().findViewById<RecyclerView>(R.id.item_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.item_list).adapter = this.adapter
        // The fragment is passed as the SelectionState, so its isSelected, getSelectedCount and
        // clearSelection are what this helper can call back.
        scrollListener = ViewUtils.attachLoadMore(requireView().findViewById<RecyclerView>(R.id.item_list), this)
    }

    private var textWatcher: TextWatcher? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onDestroyView() {
        textWatcher?.let {
            requireView().findViewById<EditText>(R.id.edit_text_comment).removeTextChangedListener(it)
        }
        requireView().findViewById<EditText>(R.id.edit_text_comment)?.setOnEditorActionListener(null)
        scrollListener?.let {
            requireView().findViewById<RecyclerView>(R.id.item_list)
                .removeOnScrollListener(it)
        }
        // The adapter lives on in the fragment, so it is detached here before the view is torn
        // down.
        requireView().findViewById<RecyclerView>(R.id.item_list).adapter = null
        super.onDestroyView()
    }

    private fun clearInput() {
        // Setting empty text also fires the watcher, which disables the send button.
        requireView().findViewById<EditText>(R.id.edit_text_comment).setText("")
        requireView().findViewById<ImageView>(R.id.image_view_clear_comment_input).hide()
    }

    private fun disableSend() {
        requireView().findViewById<RelativeLayout>(R.id.btn_send).isEnabled = false
        // MULTIPLY tints the send icon with the placeholder color while sending is off; enableSend
        // uses the accent color instead.
        requireView().findViewById<ImageView>(R.id.image_view_send).setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.text_placeholder),
            PorterDuff.Mode.MULTIPLY
        )
    }

    private fun enableSend() {
        requireView().findViewById<RelativeLayout>(R.id.btn_send).isEnabled = true
        requireView().findViewById<ImageView>(R.id.image_view_send).setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.accent_2),
            PorterDuff.Mode.MULTIPLY
        )
    }

    override fun isSelected(): Boolean {
        // True only while the view model is loading outside load-more and refresh. For example,
        // loading with state LOADING gives true, and loading with LOADING_MORE gives false.
        return viewModel.loading && viewModel.state.value != LoadState.LOADING_MORE
        && viewModel.state.value != LoadState.REFRESHING
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_back -> {
                findNavController().popBackStack()
            }
            R.id.image_view_reload -> {
                viewModel.refresh()
            }
            R.id.btn_send -> {
                onSubmitPressed()
            }
            R.id.image_view_clear_comment_input -> {
                clearInput()
            }
        }
    }

    private fun onSubmitPressed() {
        FirebaseTracker.logItemEvent("message_send_pr")
        val text = requireView().findViewById<EditText>(R.id.edit_text_comment).text.toString()
        // Length counts whitespace, so "a" is rejected with a toast while " a" passes. Blank text
        // does not get here from the button, because the watcher keeps send disabled for it.
        if (text.length < 2) {
            context?.let { showResToast(it, R.string.error_input_too_short, 0) }
        } else {
            viewModel.send(text)
            clearInput()
            // The block waits until the view is resumed, pauses 150 ms and then scrolls to
            // position 0. It runs in the view's lifecycle scope, so it stops if the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                delay(150)
                requireView().findViewById<RecyclerView>(R.id.item_list).scrollToPosition(0)
            }
        }
    }

    override fun onItemClick(
        root: Any?,
        position: Int?,
        item: Any?,
        optionId: Int
    ) {
        // Only message items with optionId -1 open the dialog; other clicks are ignored.
        if(item is ConversationMessageModel && optionId == -1){ //long press
            FirebaseTracker.logItemEvent("message_long_pr")
            val message = getString(R.string.prompt_delete_message)
            showAlertDialog(
                null,
                message,
                { _, _ ->
                    FirebaseTracker.logItemEvent("message_ok_delete_pr")
                    // Runs only from the dialog's confirm button; cancel just logs.
                    viewModel.deleteMessage(item)
                },
                { _, _ ->
                    FirebaseTracker.logItemEvent("message_cancel_delete_pr")
                }
            )
        }
    }

    override fun getSelectedCount(): Int {
        // Reports the current item count, or 0 when there is no list yet.
        return viewModel.itemsLive.value?.size ?: 0
    }

    override fun clearSelection() {
        // Used as the load-more trigger: clearing the selection asks the view model for the next
        // page.
        viewModel.loadMore()
    }

    fun refreshIfIdle() {
        // Skips only while a refresh is already running; in LOADING or LOADING_MORE it still
        // starts a refresh.
        if (viewModel.state.value != LoadState.REFRESHING) {
            viewModel.refresh()
        }
    }
}
