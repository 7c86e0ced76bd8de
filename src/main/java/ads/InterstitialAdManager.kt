package ads

import app.norvatra.FirebaseTracker
import app.norvatra.LogTag
import androidx.fragment.app.Fragment
import app.base.BaseFragment
import app.callbacks.FilterListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.lang.ref.WeakReference
import java.util.Date
import repository.CategoryRepository

object InterstitialAdManager {

    /**
     * This holds a RewardedAd. It is cleared only when the reward is earned or a show fails.
     */
    var interstitialAd: RewardedAd? = null
        private set
    private var isLoading: Boolean = false
    private var lastLoadTime: Long = 0 // Timestamp when the ad was last loaded


    fun loadInterstitial(fragmentContext: WeakReference<Fragment>) {
        // An ad already held is never reloaded, whatever its age.
        if (isLoading || interstitialAd != null) return
        val remoteConfig: CategoryRepository? = CategoryRepository.getInstance()
        if (remoteConfig?.isFullScreenAdDisabled() ?: false) return
        val fragment = fragmentContext.get() ?: return
        if (fragment.u0() || fragment.z0() || fragment.C() == null || fragment.I() == null) return
        isLoading = true
        val request = AdRequest.Builder().build()
        val interstitialLoadCallback = InterstitialLoadCallback()
        try {
            RewardedAd.load(
                fragment.O1(), AdUnitIds.rewarded ?: "", request,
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
        if (fragment.u0() || fragment.z0() || fragment.C() == null || fragment.I() == null) return
        if (CategoryRepository.getInstance()?.isFullScreenAdDisabled() ?: false) {
            // With full-screen ads disabled, the listener gets true at once, as if the ad had
            // completed.
            val listener: FilterListener? = fragment.getFilterListener()
            listener?.onResult(true)
            return
        }

        val listenerRef = WeakReference(fragment.getFilterListener())
        // With no ad held, nothing is shown and the listener is not called. The callback keeps
        // only a weak reference to the listener.
        interstitialAd?.fullScreenContentCallback =
            InterstitialFullScreenCallback(listenerRef)

        interstitialAd?.show(fragment.M1()) {
            interstitialAd = null
        }
    }


    private class InterstitialLoadCallback : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            // A result that arrives when no load is pending is dropped rather than stored.
            if (!isLoading) return
            interstitialAd = ad
            isLoading = false
            lastLoadTime = Date().time
            LogTag.log("--->> onAdLoaded: $ad")
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            interstitialAd = null
            isLoading = false
            LogTag.log("--->> onAdFailedToLoad: " + adError.toString())
        }
    }


    private class InterstitialFullScreenCallback(private val listenerRef: WeakReference<FilterListener?>) : FullScreenContentCallback() {
        override fun b() {
            super.b()
            val listener = listenerRef.get()
            listener?.onResult(true)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            interstitialAd = null
            val listener = listenerRef.get()
            // null reports a failed show, while dismissal reports true.
            listener?.onResult(null)
        }


    }
}
