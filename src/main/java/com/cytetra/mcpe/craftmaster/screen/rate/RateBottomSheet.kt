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
import app.mcpe.mods.core.common.AppConfig
import app.mcpe.mods.core.common.RateStore
import app.mcpe.mods.core.common.base.BaseActivity
import app.mcpe.mods.core.common.base.BaseBottomSheet
import app.mcpe.mods.core.common.extensions.*
import app.mcpe.mods.core.common.analytics.Analytics
import app.mcpe.mods.core.data.repository.RatingRepository
import kotlinx.coroutines.launch
import java.util.Locale

class RateBottomSheet : BaseBottomSheet(), View.OnClickListener {

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.image_view_close).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_exit).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_submit).setOnClickListener(this)

        val msgView: TextView = requireView().findViewById(R.id.text_rate_message)
        msgView.text = String.format(
            Locale.getDefault(),
            getString(R.string.message_rate_on_exit),
            context?.getAppName()
        )
    }

    fun onExitPressed() {
        Analytics.logEvent("rate_app_op_exit_pr")
        dismissAllowingStateLoss()
    }

    fun submitRating() {
        val ratingBar = requireView().findViewById<AppCompatRatingBar>(R.id.rating_bar)
        val rating = ratingBar.rating
        Analytics.logEvent("rate_app_op_submit_pr", params = rating.toString())
        // Zero stars means nothing was chosen, so nothing is saved.
        if(rating < 1) {
            context?.showToast(R.string.error_empty_rating, 0)
            return
        }

        // This scope is cancelled when the view is destroyed, which dismissing the sheet triggers.
        viewLifecycleOwner.lifecycleScope.launch {
            // toInt truncates a half-star, for example 3.5 to 3.
            RatingRepository.instance()?.saveRating(rating.toInt())
            RateStore.instance.current()?.setRating(rating.toInt())
        }

        // Ratings 1 to 3 keep the sheet open until Skip or Send. Ratings 4 and 5 go to the store
        // listing.
        if (rating < 4) {
            showFeedbackPrompt()
        } else {
            context?.toast(R.string.message_thank_for_rate)
            context?.openStoreListing()
            dismissAllowingStateLoss()
        }
    }

    fun showFeedbackPrompt() {
        // The dialog is not cancelable, so only Skip or Send closes it, and both dismiss the
        // sheet.
        showDialog(
            requireContext().makeAlertDialog()
                .setTitle("Alert")
                .setMessage(getString(R.string.prompt_request_to_contact_on_inconvenience_context))
                .setNegativeButton("Skip") { di, _ -> onSkipClicked(di) }
                .setPositiveButton("Send") { di, _ -> onSendFeedbackClicked(di) }
                .setCancelable(false)
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_exit -> onExitPressed()
            R.id.btn_submit -> submitRating()
            R.id.image_view_close -> {
                Analytics.logEvent("rate_app_op_close_pr")
                dismissAllowingStateLoss()
            }
        }
    }

    private fun onSkipClicked(di: DialogInterface){
        dismissAllowingStateLoss()
    }

    private fun onSendFeedbackClicked(di: DialogInterface){
        context?.run {
            val subject = "${getAppName()}: Feedback"
            val content = getString(R.string.message_feedback)
            openEmail(
                recipentAddress = "feedback@mailbox.example",
                subject = subject,
                content = content,
                header = "Feedback"
            )
        }

        // Runs even when context is null, so the sheet still closes.
        dismissAllowingStateLoss()
    }

    companion object {

        // Opens the rate dialog only for unrated users, once enough sessions have passed and on every interval
        fun showIfEligible(activity: BaseActivity) {
            val rateStore = RateStore.instance
            // Returns when current() is null as well as when already rated, so the !! calls below
            // rely on this check.
            if (rateStore.current()?.isRated() != false) return
            // No prompt once launchCount reaches 4.
            if (rateStore.current()!!.launchCount() >= 4) return

            // Example: threshold 5 and interval 5 prompt at sessions 5, 10, 15. An interval of 0
            // throws ArithmeticException.
            if (
                rateStore.current()!!.sessionCount() >= AppConfig.promptThreshold() &&
                rateStore.current()!!.sessionCount() % AppConfig.promptInterval() == 0
            ) {
                activity.navigateTo(R.id.action_open_rate_app_dialog)
                rateStore.current()?.setPromptShown(true)
            }
        }

        /**
         * Skips the session threshold and interval checks.
         */
        fun showIfEligibleInFragment(fragment: Fragment){
            val rateStore = RateStore.instance
            if (rateStore.current()?.isRated() != false) return
            if (rateStore.current()!!.launchCount() >= 4) return

            fragment.navigateTo(R.id.action_open_rate_app_dialog)
            rateStore.current()?.setPromptShown(true)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.bottom_sheet_rate_app
    }
}
