package ads

import app.norvatra.FirebaseTracker
import app.norvatra.LogTag
import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.lang.ref.WeakReference
import java.util.Date
import app.repository.CategoryRepository

class AppOpenAdManager {

    private var appOpenAd: AppOpenAd? = null
    private var isLoading: Boolean = false
    private var isShowing: Boolean = false
    private var lastLoadTime: Long = 0 // Timestamp when the ad was last loaded

    fun isAdReady(): Boolean {
        // Ready means loaded and less than 4 hours old. An older ad counts as absent, so the next
        // load replaces it.
        return appOpenAd != null && isAdFresh(4)
    }

    fun getShowing() = isShowing

    /**
     * Check if the app open ad is fresh.
     * An ad is considered fresh if it was loaded within the last [numHours] hours.
     */
    fun isAdFresh(numHours: Long): Boolean {
        // With lastLoadTime at 0, the difference is the whole epoch time, so nothing is fresh
        // before the first load. Four hours is 14,400,000 ms.
        val dateDiff = Date().time - lastLoadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDiff < numMilliSecondsPerHour * numHours
    }

    /**
     * Load an app open ad.
     */
    fun loadAd(contextRef: WeakReference<Context>) {
        // A stale ad does not block loading, because isAdReady() is false for it.
        if (isLoading || isAdReady()) {
            return
        }

        val remoteConfig: CategoryRepository? = CategoryRepository.getInstance()
        val adsDisabled = (remoteConfig?.adsBlocked ?: false)
        if (adsDisabled) {
            return
        }

        val context = contextRef.get() ?: return

        isLoading = true
        val request = AdRequest.Builder().build()

        try {
            // A null unit id is passed as an empty string.
            AppOpenAd.load(
                context, AdUnitIds.getOpen() ?: "",
                request, object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        appOpenAd = ad
                        isLoading = false
                        lastLoadTime = Date().time // Set the timestamp when the ad is loaded
                        LogTag.log("--->> onAdLoaded: $ad")
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        isLoading = false
                        LogTag.log("--->> onAdFailedToLoad: " + loadAdError.toString())
                    }
                }
            )
        } catch (e: Exception) {
            FirebaseTracker.logException(e)
        }
    }

    /**
     * Shows the ad if one is loaded and not already showing.
     */
    fun showAd(activityRef: WeakReference<Activity>) {
        showAdWithCallback(activityRef, NoOpShowCompleteListener())
    }

    /**
     * Shows the ad with a callback when the ad is dismissed.
     */
    fun showAdWithCallback(
        activityRef: WeakReference<Activity>,
        onShowAdCompleteListener: ShowCompleteListener
    ) {

        // If the app open ad is already showing, do not show the ad again.
        if (isShowing || CategoryRepository.getInstance().adsBlocked) {
            // While an ad is showing this path returns without calling the listener; when ads are
            // blocked the listener is called, like the not-ready path below.
            if (CategoryRepository.getInstance().adsBlocked) onShowAdCompleteListener.onShowAdComplete()
            LogTag.log("--->>> The app open ad is already showing. $isShowing | ${CategoryRepository.getInstance().adsBlocked}")
            return
        }


        // If the app open ad is not ready yet, invoke the callback then load the ad.
        if (!isAdReady()) {
            LogTag.log("--->>> The app open ad is not ready yet.")
            // The listener runs before loading starts, so the caller goes on without waiting for
            // an ad.
            onShowAdCompleteListener.onShowAdComplete()
            val context = activityRef.get() ?: return
            // The load uses the application context, so the request keeps no reference to the
            // activity.
            val contextWeakRef = WeakReference((context.applicationContext))
            loadAd(contextWeakRef)
            return
        }

        // Both end callbacks clear the ad, so each ad is shown at most once before a replacement
        // is loaded.
        appOpenAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {

            // Clear the ad, notify the listener and load the next one.
            override fun onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdReady() returns false.
                appOpenAd = null
                isShowing = false
                onShowAdCompleteListener.onShowAdComplete()
                val context = activityRef.get() ?: return
                val contextWeakRef = WeakReference((context.applicationContext))
                loadAd(contextWeakRef)
            }

            /** Called when fullscreen content failed to show. */
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                isShowing = false
                onShowAdCompleteListener.onShowAdComplete()
                val context = activityRef.get() ?: return
                val contextWeakRef = WeakReference((context.applicationContext))
                loadAd(contextWeakRef)
            }

            override fun onAdShowedFullScreenContent() {
                // Nothing to do here.
            }
        }
        // The flag is set before show, so a call made while the ad is up returns early.
        val activity = activityRef.get() ?: return
        isShowing = true
        appOpenAd!!.show(activity)
    }

    private class NoOpShowCompleteListener : ShowCompleteListener {
        override fun onShowAdComplete() {}
    }
}
