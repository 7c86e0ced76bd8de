/*
 * Keeps one rewarded ad in a process-wide object, loading it for a fragment and showing it later
 * from a BaseFragment. loadInterstitial sets isLoading and starts RewardedAd.load,
 * InterstitialLoadCallback stores the ad and clears the flag, and showInterstitial attaches a
 * full-screen callback tied to the fragment's helper before showing. Dismissal, an earned reward
 * or a failed show sets interstitialAd to null, which lets the next loadInterstitial call fetch a
 * new ad.
 */
package ads

import app.norvatra.FirebaseTracker
import app.norvatra.LogTag
import androidx.fragment.app.Fragment
import app.base.BaseFragment
import app.callbacks.AdResultListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.lang.ref.WeakReference
import java.util.Date
import app.repository.CategoryRepository

object InterstitialAdManager {

    /**
     * This holds a RewardedAd. It is cleared once the ad is dismissed, the reward is earned or a
     * show fails.
     */
    var interstitialAd: RewardedAd? = null
        private set
    private var isLoading: Boolean = false
    private var lastLoadTime: Long = 0 // Timestamp when the ad was last loaded


    fun loadInterstitial(fragmentContext: WeakReference<Fragment>) {
        // Stops a second load while one is in flight, and keeps an unshown ad from being replaced.
        if (isLoading || interstitialAd != null) return
        val remoteConfig: CategoryRepository? = CategoryRepository.getInstance()
        // A null repository counts as ads not blocked.
        if (remoteConfig?.adsBlocked ?: false) return
        val fragment = fragmentContext.get() ?: return
        // The fragment must still be attached with an activity and context, so requireContext
        // below does not throw.
        if (fragment.isDetached || fragment.isRemoving || fragment.activity == null || fragment.context == null) return
        isLoading = true
        val request = AdRequest.Builder().build()
        val interstitialLoadCallback = InterstitialLoadCallback()
        try {
            RewardedAd.load(
                fragment.requireContext(), AdUnitIds.getRewarded() ?: "", request,
                interstitialLoadCallback
            )
        } catch (e: Exception) {
            FirebaseTracker.logException(e)
        }

    }


    fun showInterstitial(
        fragmentContext: WeakReference<BaseFragment>
    ) {
        val fragment = fragmentContext.get()?: return
        if (fragment.isDetached || fragment.isRemoving || fragment.activity == null || fragment.context == null) return
        // With ads blocked, the helper gets true at once, the same result a dismissed ad gives.
        if (CategoryRepository.getInstance().adsBlocked) {
            val listener: AdResultListener? = fragment.helper
            listener?.onResult(true)
            return
        }

        // The helper is held weakly, so the stored callback does not keep it alive after the
        // fragment goes.
        val listenerRef = WeakReference(fragment.helper)
        interstitialAd?.fullScreenContentCallback =
            InterstitialFullScreenCallback(listenerRef)

        // If no ad is loaded, nothing is shown and the helper is not called.
        interstitialAd?.show(fragment.requireActivity()) {
            interstitialAd = null
        }
    }


    private class InterstitialLoadCallback : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            // A result that arrives after isLoading was already cleared is dropped.
            if (!isLoading) return
            interstitialAd = ad
            isLoading = false
            lastLoadTime = Date().time
            LogTag.log("--->> onAdLoaded: $ad")
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            // Clearing isLoading lets a later loadInterstitial call retry.
            interstitialAd = null
            isLoading = false
            LogTag.log("--->> onAdFailedToLoad: " + adError.toString())
        }
    }


    private class InterstitialFullScreenCallback(private val listenerRef: WeakReference<AdResultListener?>) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            // A shown ad is spent, rewarded or not.
            interstitialAd = null
            val listener = listenerRef.get()
            listener?.onResult(true)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            interstitialAd = null
            val listener = listenerRef.get()
            // Passes null rather than true, so the listener can tell a failed show from a
            // completed one.
            listener?.onResult(null)
        }


    }
}
