/*
 * Process-wide Application that decides when an app-open ad is shown as the app returns to the
 * foreground, and records whether the install came from an accepted installer. It watches the
 * process lifecycle for foreground events. It also watches every activity's lifecycle, to remember
 * the last started MainActivity and to flip adsAllowed around the login and report screens. A
 * foreground resume shows an ad only when adsAllowed is false and then sets it to false, so true
 * means skip the next one. The ad manager is created before either callback is registered.
 */
package com.cytetra.mcpe.craftmaster

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import com.cytetra.mcpe.craftmaster.screen.MainActivity
import com.cytetra.mcpe.craftmaster.screen.login.LoginActivity
import com.cytetra.mcpe.craftmaster.screen.reportItem.ReportItemActivity
import com.cytetra.mcpe.craftmaster.screen.subscription.SubscriptionFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.repository.CategoryRepository
import ads.AppOpenAdManager
import app.contextutil.findCurrentFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.norvatra.FirebaseTracker
import app.norvatra.LogTag
import com.bumptech.glide.Glide
import java.lang.ref.WeakReference

class MCApplication : Application(), DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Held weakly so the companion does not keep the Application alive; instance reads null
         * once onTerminate clears it or the object is collected.
         */
        private var instanceRef: WeakReference<MCApplication>? = null
        val instance: MCApplication?
            get() = instanceRef?.get()
    }

    private var currentActivity: WeakReference<Activity>? = null
    /**
     * Starts true, so the first foreground resume after launch shows no ad; onResume leaves it
     * false afterward.
     */
    private var adsAllowed = true
    private var adManager: AppOpenAdManager? = null

    override fun onCreate() {
        super<Application>.onCreate()
        instanceRef?.clear()
        instanceRef = WeakReference(this)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        verifyInstaller()
        adManager = AppOpenAdManager()
        // Registered only after adManager is assigned, so the lifecycle callbacks below see the
        // manager already created.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        registerActivityLifecycleCallbacks(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        instanceRef?.clear()
        instanceRef = null
    }

    fun verifyInstaller() {
        try {
            val allowedInstallers: MutableList<String> =
                ArrayList()
            allowedInstallers.add("com.android.vending")
            allowedInstallers.add("com.google.android.feedback")
            // The older installer lookup runs first; on Android 11 and up a blank result falls
            // back to the install source info.
            var packageInstaller = packageManager.getInstallerPackageName(packageName)
            if (packageInstaller.isNullOrBlank() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val packageInfo = packageManager.getInstallSourceInfo(packageName)
                packageInstaller = packageInfo.installingPackageName
            }
            LogTag.log("-------->>>>packageInstaller-->: $packageInstaller")
            // Example: an install that reports no installer on Android 10 stays blank, so the flag
            // becomes false and verify_installer_false is logged. If the repository instance is
            // null, neither branch sets anything.
            if (!packageInstaller.isNullOrBlank() && allowedInstallers.contains(packageInstaller)) {
                CategoryRepository.getInstance()?.verifiedInstaller = true
            } else {
                CategoryRepository.getInstance()?.verifiedInstaller = false
                FirebaseTracker.logItemEvent("verify_installer_false")
            }
        } catch (e: Exception) {
            // No install record for the package (getInstallSourceInfo throws): left unverified.
            FirebaseTracker.logException(e)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // Runs when the whole process comes to the foreground, not per activity. With adsAllowed
        // false an ad is requested, and either way the next return shows one unless something sets
        // the flag back to true.
        if (!adsAllowed)
            showAppOpenAd()
        adsAllowed = false
        super.onResume(owner)
    }

    fun attachContext() {
        try {
            adManager?.loadAd(WeakReference(this))
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseTracker.logException(e)
        }
    }

    fun setAdsAllowed(adsAllowed: Boolean) {
        this.adsAllowed = adsAllowed
    }

    fun showAppOpenAd() {
        // Stays null until a MainActivity has started, so no ad is shown before then.
        if (currentActivity == null) {
            return
        }
        try {
            val activity = MainActivity.getActivityRef()?.get()
            val fragment = activity?.let { findCurrentFragment(it) }
            // No app-open ad is shown over the subscription screen.
            if (fragment is SubscriptionFragment) {
                return
            }
            adManager?.showAd(currentActivity!!)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseTracker.logException(e)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Left unchanged while the ad manager reports an ad showing, so the reference keeps
        // pointing at the last MainActivity.
        if (adManager?.getShowing() != true && activity is MainActivity) {
            currentActivity = WeakReference(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Resuming the login or report screen sets the flag, so leaving and returning from there
        // shows no ad; destroying either screen clears it again.
        if (activity is LoginActivity || activity is ReportItemActivity) {
            adsAllowed = true
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is LoginActivity || activity is ReportItemActivity) {
            adsAllowed = false
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Passes the memory level on so Glide can shrink its caches to match.
        Glide.get(this).trimMemory(level)
    }

}
