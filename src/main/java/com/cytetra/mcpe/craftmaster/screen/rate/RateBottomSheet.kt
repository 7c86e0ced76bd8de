/*
 * Shows a bottom sheet that asks the user to rate the app, and logs each button press to
 * FirebaseTracker. A rating of at least one star marks the user as rated in DataCacheRepository.
 * Ratings below four then open a feedback dialog that can send an email, while higher ratings show
 * thanks, call rateApp and dismiss the sheet. The companion functions decide when to open the
 * sheet through a navigation action, reading and incrementing the prompt counters in
 * CategoryRepository.
 */
package com.cytetra.mcpe.craftmaster.screen.rate

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.cytetra.mcpe.craftmaster.R
import app.config.AppConfig
import app.base.BaseActivity
import app.base.BaseBottomSheet
import app.contextutil.createAlertDialog
import app.contextutil.getAppName
import app.contextutil.navigateWithAnim
import app.contextutil.rateApp
import app.contextutil.rootNavigate
import app.contextutil.sendEmail
import app.contextutil.showResToast
import app.norvatra.FirebaseTracker
import app.repository.CategoryRepository
import app.repository.DataCacheRepository
import kotlinx.coroutines.launch
import java.util.Locale

class RateBottomSheet : BaseBottomSheet(), View.OnClickListener {

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.image_view_close).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_exit).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_submit).setOnClickListener(this)

        // Fills the message template with the app name in the device's default locale.
        val msgView: TextView = requireView().findViewById(R.id.text_rate_message)
        msgView.text = String.format(
            Locale.getDefault(),
            getString(R.string.message_rate_on_exit),
            getAppName(requireContext())
        )
    }

    fun onExitPressed() {
        FirebaseTracker.logItemEvent("rate_app_op_exit_pr")
        dismissAllowingStateLoss()
    }

    fun submitRating() {
        val ratingBar = requireView().findViewById<AppCompatRatingBar>(R.id.rating_bar)
        val rating = ratingBar.rating
        FirebaseTracker.logItemEvent("rate_app_op_submit_pr", itemValue = rating.toString())
        // A rating under one star, such as 0 or 0.5, shows a toast and returns, so the sheet stays
        // open and nothing is recorded.
        if(rating < 1) {
            context?.let { showResToast(it, R.string.error_empty_rating, 0) }
            return
        }

        // The host activity's scope outlives the sheet, whose view is destroyed on dismiss.
        requireActivity().lifecycleScope.launch {
            DataCacheRepository.getInstance().setUserHasRated()
        }

        // Ratings from 1 up to but not including 4, such as 3.5, open the feedback dialog and
        // leave the sheet open. A rating of 4 or more sends the user to rateApp and closes the
        // sheet.
        if (rating < 4) {
            showFeedbackPrompt()
        } else {
            context?.let { showResToast(it, R.string.message_thank_for_rate) }
            context?.let { rateApp(it) }
            dismissAllowingStateLoss()
        }
    }

    fun showFeedbackPrompt() {
        // The dialog cannot be cancelled, so the user must pick Skip or Send, and both choices
        // dismiss the sheet.
        createAlertDialog(requireContext())
                .setTitle("Alert")
                .setMessage(getString(R.string.prompt_request_to_contact_on_inconvenience_context))
                .setNegativeButton("Skip") { di, _ -> onSkipClicked(di) }
                .setPositiveButton("Send") { di, _ -> onSendFeedbackClicked(di) }
                .setCancelable(false)
                .show()
    }

    override fun onClick(v: View?) {
        // Dispatches by view id, and any other id or a null view is ignored.
        when (v?.id) {
            R.id.btn_exit -> onExitPressed()
            R.id.btn_submit -> submitRating()
            R.id.image_view_close -> {
                FirebaseTracker.logItemEvent("rate_app_op_close_pr")
                dismissAllowingStateLoss()
            }
        }
    }

    private fun onSkipClicked(di: DialogInterface){
        dismissAllowingStateLoss()
    }

    private fun onSendFeedbackClicked(di: DialogInterface){
        // Builds the subject from the app name and calls sendEmail only while a context is
        // available. The sheet is dismissed either way.
        context?.run {
            val subject = "${getAppName(this)}: Feedback"
            val content = getString(R.string.message_feedback)
            sendEmail(
                this,
                email = "feedback@mailbox.example",
                subject = subject,
                message = content,
                title = "Feedback"
            )
        }

        dismissAllowingStateLoss()
    }

    companion object {

        // Opens the rate dialog only for unrated users, once enough sessions have passed and on every interval
        fun showIfEligible(activity: BaseActivity) {
            // Checks run in order: already rated, then the prompt cap, then the launch schedule.
            val rateStore = CategoryRepository.getInstance()
            if (rateStore.ratedAppVersion > 0) return
            // No prompt once it has been shown 4 times.
            if (rateStore.ratePromptCount >= 4) return

            // Prompts only when launchCount has reached the threshold and is an exact multiple of
            // the interval. With a threshold of 5 and an interval of 3, launches 6, 9 and 12
            // qualify, while 5, 7 and 8 do not.
            if (
                rateStore.launchCount >= AppConfig.promptThreshold() &&
                rateStore.launchCount % AppConfig.promptInterval() == 0
            ) {
                activity.rootNavigate(R.id.action_open_rate_app_dialog)
                // The count rises right after navigation is requested, so each prompt counts
                // toward the cap of 4.
                rateStore.ratePromptCount++
            }
        }

        /**
         * Uses the same rated and cap checks as showIfEligible but skips the launch schedule, so
         * it opens the sheet whenever those two checks pass.
         */
        fun showIfEligibleInFragment(fragment: Fragment){
            val rateStore = CategoryRepository.getInstance()
            if (rateStore.ratedAppVersion > 0) return
            if (rateStore.ratePromptCount >= 4) return

            fragment.navigateWithAnim(R.id.action_open_rate_app_dialog)
            rateStore.ratePromptCount++
        }
    }

    /**
     * Supplies the sheet's layout, which must contain every view id looked up in setupViews and
     * submitRating.
     */
    override fun getLayoutResId(): Int {
        return R.layout.bottom_sheet_rate_app
    }
}
