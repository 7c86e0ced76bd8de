/*
 * Collects a free-text feedback message, sends it through FeedbackViewModel, and switches to a
 * success panel once the view model reports completion. Clicks on back, submit and OK all go
 * through onClick. Submit checks the input before calling sendFeedback. The view model's LoadState
 * drives the UI. LOADING locks the input and shows a spinner. Any other state unlocks it again,
 * and DONE also swaps the input layout for the success message.
 */
package com.cytetra.mcpe.craftmaster.screen.feedback

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.norvatra.FirebaseTracker as AnalyticsTracker
import app.base.BaseActivity
import com.cytetra.mcpe.craftmaster.R
import kotlinx.android.synthetic.main.activity_feedback.*
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.contextutil.observeAlerts
import viewmodel.FeedbackViewModel

class FeedbackActivity : BaseActivity(), View.OnClickListener {
    private val viewModel: FeedbackViewModel by viewModels()
    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        text_view_title.text = getString(R.string.title_feedback)
        image_view_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        text_view_ok.setOnClickListener(this)
        edit_text_input?.apply {
            ViewUtils.showKeyboard(this)
        }
    }

    override fun observeData() {
        viewModel.setSource(0)
        viewModel.state.observe(this) { handleUiState(it) }
        viewModel.events.observeAlerts(this, this)
    }

    private fun handleUiState(state: LoadState) {
        if (state == LoadState.LOADING) {
            btn_submit.isEnabled = false
            edit_text_input.isEnabled = false
            ViewUtils.show(progress_bar)
            ViewUtils.hide(text_view_submit)
        } else {
            if (state == LoadState.DONE) {
                showSuccessMessage()
            }
            btn_submit.isEnabled = true
            edit_text_input.isEnabled = true
            ViewUtils.hide(progress_bar)
            ViewUtils.show(text_view_submit)
        }
    }

    fun showSuccessMessage() {
        AnalyticsTracker.logItemEvent("feedback_add_new_success")
        ViewUtils.hide(layout_input)
        ViewUtils.show(layout_success_message)
        ViewUtils.show(text_view_ok)
    }

    fun closeScreen() {
        finish()
    }

    fun submitFeedback() {
        AnalyticsTracker.logItemEvent("feedback_add_new_submit")
        // Null text gives null != false, which is true, so null is treated like blank input.
        // Whitespace-only text such as "   " is also rejected here.
        if (edit_text_input.text?.isBlank() != false) {
            AnalyticsTracker.logItemEvent("report_add_new_empty_desc")
            showAlertMessage(getString(R.string.error_empty_feedback_message))
        } else {
            viewModel.sendFeedback(edit_text_input.text.toString())
            // The keyboard is hidden only after a non-blank message has been handed to the view
            // model.
            currentFocus?.let { ViewUtils.hideKeyboard(it) }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_back -> finish()
            R.id.btn_submit -> submitFeedback()
            R.id.text_view_ok -> closeScreen()
        }
    }
}
