/*
 * Shows a subscription offer: it fills in the price from billing product details, pulses two glow
 * images in a loop, and leaves the screen once premium is confirmed. bindViews resets the view
 * model's billing connection and observes product details, purchases, purchase state and the
 * shared premium flag. Every success path goes through onSuccessPremium, which navigates up at
 * most once. setupListeners wires the clicks, loads the images and starts the animation loop,
 * which onDestroyView cancels; onDestroy ends the billing connection.
 */
package com.cytetra.mcpe.craftmaster.screen.subscription

import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseFragment
import app.config.AppConfig
import app.constants.LoadState
import app.contextutil.ViewUtils.hide
import app.contextutil.openUrl
import app.contextutil.ViewUtils.show
import app.contextutil.showResToast
import app.duration.DurationFormatter
import app.glide.ImageLoader
import app.glide.ImageLoader2
import app.norvatra.FirebaseTracker
import app.norvatra.LogTag
import app.subscription.PremiumStateHolder
import app.subscription.SubscriptionViewModel
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.cytetra.mcpe.craftmaster.R
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.delay

class SubscriptionFragment : BaseFragment(), View.OnClickListener {

    val viewModel by viewModels<SubscriptionViewModel>()
    /**
     * Bound to the main looper, so reposted animation frames run on the UI thread and can be
     * removed in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Pulses both glow images and repeats every two seconds
    private val animationRunnable = object : Runnable {
        override fun run() {
            // If the view is gone, requireView throws; the catch then skips the repost below, so
            // the loop stops instead of crashing.
            try {
                animateView(ViewIds.image_view_pulse_1, 1500L)
                animateView(ViewIds.image_view_pulse_2, 1200L)
                // The 2000 ms period is longer than both pulse durations (1500 and 1200 ms), so
                // each pulse finishes and resets before the next one starts.
                handler.postDelayed(this, 2000L)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Scales the image up and fades it to 0 over the given duration. The end action then restores
     * scale 1 and alpha 0.5, so every pulse starts from the same state.
     */
    private fun animateView(viewId: Int, duration: Long) {
        val v = requireView().findViewById<ImageView>(viewId)
        v.animate()
            .scaleX(1.15f).scaleY(1.6f).alpha(0f)
            .setDuration(duration)
            .withEndAction {
                // The end action can fire after the view is destroyed; this check skips the reset,
                // because requireView would throw.
                if (!isViewActive()) return@withEndAction
                requireView().findViewById<ImageView>(viewId).apply {
                    scaleX = 1f; scaleY = 1f; alpha = 0.5f
                }
            }
    }

    override fun bindViews() {
        viewModel.resetAndReconnect()
        viewModel.productDetailsLiveData.observe(viewLifecycleOwner) { it?.updatePrice() }
        viewModel.purchasesLiveData.observe(viewLifecycleOwner) {
            LogTag.log("--> purchases: $it")
            if (!it.isNullOrEmpty()) {
                // Purchases that are not acknowledged or not yet in the purchased state
                val numberOfFailed = it.count { it.isAcknowledged.not() || it.purchaseState != Purchase.PurchaseState.PURCHASED }
                // Success needs a non-empty list in which every purchase is both acknowledged and
                // purchased.
                if (numberOfFailed < 1) {
                    onSuccessPremium()
                }
            }
        }
        viewModel.purchaseStateLiveData.observe(viewLifecycleOwner) {
            // LOADING shows the spinner, DONE hides it and counts as success, and any other state
            // only hides it.
            if (it == LoadState.LOADING) {
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar).show()
            } else if (it == LoadState.DONE) {
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar).hide()
                onSuccessPremium()
            } else {
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar).hide()
            }
        }
        // Premium can also be confirmed elsewhere in the app; a true value here closes the screen
        // as well.
        PremiumStateHolder.premiumState.observe(viewLifecycleOwner) { value ->
            if (value) {
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar).hide()
                onSuccessPremium()
            }
        }
    }

    override fun setupListeners() {
        requireView().findViewById<ImageView>(ViewIds.image_view_back).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(ViewIds.btn_subscribe).setOnClickListener(this)
        // The label is replaced only when the config supplies one; otherwise the layout's text
        // stays.
        AppConfig.getPremiumInfo()?.btnLabel?.let {
            requireView().findViewById<TextView>(ViewIds.text_view_subscribe_label).text = it
        }
        with(ImageLoader.with(this)) {
            ImageLoader2.load(this, R.drawable.subscription_header, requireView().findViewById(ViewIds.image_view_header))
            ImageLoader2.load(this, R.drawable.subscription_bg_1, requireView().findViewById(ViewIds.image_view_background))
        }
        requireView().findViewById<TextView>(ViewIds.text_view_terms).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.text_view_policy).setOnClickListener(this)
        // Calling run directly shows the first pulse at once; later pulses come from the handler.
        animationRunnable.run()
    }

    override fun onDestroy() {
        successHandled = false
        viewModel.endConnection()
        super.onDestroy()
    }

    fun ProductDetails.updatePrice() {
        var rawPrice = ""
        var duration = ""
        // Every offer and phase overwrites the two values, so the last phase of the last offer is
        // the one displayed.
        subscriptionOfferDetails?.forEach { offer ->
            offer.pricingPhases.pricingPhaseList.forEach { phase ->
                rawPrice = phase.formattedPrice
                duration = DurationFormatter.toReadable(phase.billingPeriod)
            }
        }
        val txtPrice = String.format(Locale.getDefault(), "%s/%s.", rawPrice, duration)

        val priceText = "Plan auto-renews to $txtPrice\nCancel anytime."
        val rawText = SpannableStringBuilder(priceText)
        with(txtPrice) {
            // 20 is the length of "Plan auto-renews to ", so the colour span covers exactly
            // txtPrice. Changing that prefix requires changing this offset.
            rawText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.subscription_price)),
                20,
                20 + this.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<TextView>(ViewIds.text_view_price).text = SpannableString(rawText)
        }
    }

    override fun onDestroyView() {
        handler.removeCallbacks(animationRunnable)
        super.onDestroyView()
    }

    fun startPurchase() {
        FirebaseTracker.logItemEvent("sub_premium_pr")
        // The activity is passed as a weak reference to the view model.
        viewModel.launchBillingFlow(WeakReference(requireActivity()))
    }

    /**
     * Several observers can report success for the same purchase; this flag limits navigation to
     * one.
     */
    private var successHandled = false
    fun onSuccessPremium() {
        // The toast appears on every call, even when navigation has already happened.
        showResToast(requireContext(), R.string.upgrade_premium_success, 0)
        // The block waits until the view lifecycle is at least STARTED, then pauses 500 ms before
        // navigating.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            delay(500L)
            if (successHandled) return@launchWhenStarted
            findNavController().navigateUp()
            successHandled = true
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Leaves without purchasing.
            R.id.image_view_back -> findNavController().navigateUp()
            R.id.btn_subscribe -> startPurchase()
            R.id.text_view_terms -> {
                FirebaseTracker.logItemEvent("sub_terms_pr")
                openUrl(requireContext(), "https://app-hosting.example/terms_of_use.html")
            }
            R.id.text_view_policy -> {
                FirebaseTracker.logItemEvent("sub_policy_pr")
                // The privacy link opens only while the fragment has a context.
                context?.let { openUrl(it, "https://app-legal.example/html/privacy.html") }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_subscription
}
