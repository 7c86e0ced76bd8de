/*
 * Process-wide singleton that preloads one AdMob interstitial and shows it under a frequency cap.
 * maybeLoad checks the activity, the ads-blocked flag and the counters, then load requests an ad,
 * trying the high-value unit first and falling back once to the regular unit. show goes through
 * showWithRetry, which skips ads while retryCount counts down and otherwise calls showOrLoad.
 * Results reach the caller's handle as 1, either at once or after the ad is dismissed or fails to
 * show. All fields are shared mutable state with no synchronization.
 */
package ads

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.config.AppConfig
import app.repository.CategoryRepository
import app.norvatra.LogTag
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.lang.ref.WeakReference

object InterstitialManager {
    private var interstitialAd: InterstitialAd? = null
    private var loading: Boolean = false
    /**
     * Counts down the show() calls still to be skipped; maybeLoad also refuses to load while it
     * exceeds AppConfig.maxRetryCount.
     */
    private var retryCount: Int = 0
    /**
     * True while the current load cycle targets the high-value unit; cleared by the fallback in
     * onAdFailedToLoad.
     */
    private var highValue: Boolean = false
    /**
     * Becomes true once any ad has been passed to show(), and is never reset here.
     */
    private var shown: Boolean = false

    /**
     * STARTED or RESUMED means the activity is visible, so handle can run at once.
     */
    fun isStarted(lifecycle: Lifecycle): Boolean {
        return lifecycle.currentState == Lifecycle.State.STARTED ||
            lifecycle.currentState == Lifecycle.State.RESUMED
    }

    /**
     * If the activity has been collected, loading is cleared so later maybeLoad calls are not
     * blocked.
     */
    private fun <T : FragmentActivity> load(wActivity: WeakReference<T>) {
        val context = wActivity.get() ?: run { loading = false; return }
        // The high-value unit is only used when the ad info names one
        val adUnit = if (highValue) {
            if (!AppConfig.adInfo?.interstitialHighValue.isNullOrEmpty()) {
                AdUnitIds.getInterstitialHighValue()
            } else {
                AdUnitIds.getInterstitial()
            }
        } else {
            AdUnitIds.getInterstitial()
        }
        if (adUnit.isNullOrBlank()) {
            // No unit to load from: nothing is loaded until a later call finds one.
            loading = false
            interstitialAd = null
            return
        } else {
            val adRequest: AdRequest = AdRequest.Builder().build()
            // Set before the asynchronous request so concurrent maybeLoad or showOrLoad calls do
            // not start a second load.
            loading = true
            InterstitialAd.load(context, adUnit, adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(_interstitialAd: InterstitialAd) {
                    loading = false
                    interstitialAd = _interstitialAd
                    LogTag.log("-->>onAdLoaded:onInterstitialLoaded: ${_interstitialAd.responseInfo?.responseId} | ${_interstitialAd.responseInfo?.mediationAdapterClassName}")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    LogTag.log("-->>InterstitialAd:onAdFailedToLoad: $highValue | $adUnit | $loadAdError")
                    // A failed high-value load is retried once with the regular unit
                    if (highValue && loading) {
                        highValue = false
                        load(wActivity)
                    } else {
                        loading = false
                        interstitialAd = null
                    }
                }
            })
        }
    }

    /**
     * Each guard returns silently, so a call can be a no-op even when no ad is held.
     */
    fun <T : FragmentActivity> maybeLoad(wActivity: WeakReference<T>) {
        if (retryCount > AppConfig.maxRetryCount) return
        val activity = wActivity.get()
        val categoryRepository = CategoryRepository.getInstance()
        if (activity == null || categoryRepository.adsBlocked) return
        if (activity.isDestroyed || activity.isFinishing || activity.isRestricted) return
        if (loading) return
        if (interstitialAd != null) return
        // Recomputed on each cycle, which undoes the fallback left by an earlier failed high-value
        // load.
        highValue = !AppConfig.adInfo?.interstitialHighValue.isNullOrEmpty()
        load(wActivity)
    }

    /**
     * When no ad is ready, the caller is released at once with handle(1) and a load is started for
     * next time.
     */
    fun <T : FragmentActivity> showOrLoad(wActivity: WeakReference<T>, handle: (from: Int) -> Unit) {
        if (!showAdmobAd(wActivity, handle)) {
            handle(1)
            if (!loading) {
                maybeLoad(wActivity)
            }
        }
    }

    /**
     * Returns false only when no ad is held; otherwise it returns true and leaves reporting to the
     * content callback.
     */
    private fun <T : FragmentActivity> showAdmobAd(
        wActivity: WeakReference<T>,
        handle: (from: Int) -> Unit
    ): Boolean {
        val interstitialAd = this.interstitialAd
        if (interstitialAd == null) return false
        else {
            // The callback is attached before show() so dismissal and failure both clear the ad
            // and restart loading.
            interstitialAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    // Cleared so the same ad is never shown twice.
                    this@InterstitialManager.interstitialAd = null
                    val activity = wActivity.get()
                    if (activity == null) return handle(1)
                    if (activity.isDestroyed || activity.isFinishing || activity.isRestricted) return handle(1)
                    if (isStarted(activity.lifecycle)) {
                        handle(1)
                    } else {
                        // Deliver the result once the activity is resumed again
                        activity.lifecycleScope.launchWhenResumed {
                            handle(1)
                        }
                    }
                    // A new load starts unless one is already running.
                    if (!loading) {
                        maybeLoad(wActivity)
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    this@InterstitialManager.interstitialAd = null
                    handle(1)
                    if (!loading) {
                        maybeLoad(wActivity)
                    }
                }
            })
            val activity = wActivity.get()
            if (activity != null) {
                shown = true
                interstitialAd.show(activity)
            } else {
                this.interstitialAd = null
            }
            return true
        }
    }

    fun <T : FragmentActivity> show(wActivity: WeakReference<T>, handle: (from: Int) -> Unit) {
        // firstShow stays true until an ad has been shown once, so the first request is never
        // skipped.
        showWithRetry(wActivity, !shown, handle)
    }

    private fun <T : FragmentActivity> showWithRetry(
        wActivity: WeakReference<T>,
        firstShow: Boolean,
        handle: (from: Int) -> Unit
    ) {
        val activity = wActivity.get()
        if (activity == null) {
            handle(1)
            return
        }
        if (activity.isDestroyed || activity.isFinishing || activity.isRestricted ||
            CategoryRepository.getInstance().adsBlocked
        ) {
            handle(1)
            return
        }

        // Ads are skipped until the counter runs out, then the counter is reset
        if (retryCount > 0 && !firstShow) {
            // Skipped calls still try to preload, so an ad is ready when the counter reaches zero.
            retryCount--
            maybeLoad(wActivity)
            handle(1)
        } else {
            // With adsShowInterval 3, retryCount becomes 2, so the next two show() calls are
            // skipped (2 to 1, 1 to 0) and the third shows again.
            retryCount = AppConfig.adsShowInterval.toInt() - 1
            showOrLoad(wActivity, handle)
        }

    }
}
