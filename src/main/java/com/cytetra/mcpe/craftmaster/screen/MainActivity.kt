/*
 * Runs the app's main screen and its startup work: it seeds the category list, loads the stored
 * session and cache, configures Firebase, and starts the ads SDK. Several steps are callback
 * chains. Remote config settings are applied, then the config is fetched and activated, then the
 * in-app offer is shown. Ads initialization leads to a consent info request, then loading the
 * consent form. A DONE session load state leads to a silent Google sign-in. The companion's
 * activityRef, the inAppDialog fields and the CategoryRepository and DataCacheRepository
 * singletons are shared between these steps.
 */
package com.cytetra.mcpe.craftmaster.screen

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import app.session.SessionState
import kotlinx.android.synthetic.main.activity_main.bottom_navigation
import app.session.conversations as conversationMessages
import app.subscription.SubscriptionViewModel
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import app.base.BaseActivity
import app.contextutil.handleDeepLinkIntent
import app.contextutil.isGameInstalled
import app.contextutil.isPackageInstalled
import app.contextutil.createAlertDialog
import app.contextutil.openUrl
import app.contextutil.showToast
import app.contextutil.getStorePageUrl
import app.inapp.InAppDialogFragment
import app.constants.LoadState
import app.config.AppConfig
import app.repository.DataCacheRepository
import com.cytetra.mcpe.craftmaster.screen.rate.RateBottomSheet
import app.repository.CategoryRepository
import app.norvatra.FirebaseTracker
import app.norvatra.LogTag
import ads.InterstitialManager
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Date

class MainActivity : BaseActivity(), OnInitializationCompleteListener {

    /**
     * The JVM getter is renamed so the delegated property does not clash with the explicit
     * getGoogleSignInClient() method. The client is built lazily on first use by silentSignIn,
     * onTokenExpired or getGoogleSignInClient.
     */
    @get:JvmName("googleSignInClientValue")
    private val googleSignInClient: GoogleSignInClient by lazy {
        // requestIdToken makes the returned account carry an idToken, which onGoogleSignInResult
        // stores in userViewModel.user.
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        GoogleSignIn.getClient(this, signInOptions)
    }

    /**
     * userViewModel and updateViewModel both ask viewModels() for SessionState with the default
     * key. The provider therefore returns one shared instance, so calls through either name act on
     * the same object.
     */
    val userViewModel: SessionState by viewModels()
    val adViewModel: SubscriptionViewModel by viewModels()
    val updateViewModel: SessionState by viewModels()
    /**
     * Stays null until requestConsentInfo runs, so every read uses a safe call.
     */
    var consentInformation: ConsentInformation? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun setUpData() {
        // Clearing the previous reference makes an older instance's get() return null. onDestroy
        // relies on that identity check.
        activityRef?.clear()
        activityRef = WeakReference(this)
        userViewModel.loadSession()
        loadCategories()
        setupFirebase()
        handleDeepLinkIntent(intent)
        lifecycleScope.launchWhenCreated {
            // This launch counts before the state is loaded, so the rate prompt sees it.
            DataCacheRepository.getInstance().appOpened()
            DataCacheRepository.getInstance().loadData()
            RateBottomSheet.showIfEligible(this@MainActivity)
        }
        // Ads setup ends in onInitializationComplete, which starts the consent flow.
        initAds()
        adViewModel.resetAndReconnect()
    }

    override fun observeData() {
        // Fires on every loadState change, and onInAppDismissed acts only on LoadState.DONE.
        userViewModel.loadState.observe(this) { state ->
            onInAppDismissed(this, state)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // The width is stored in raw pixels.
        CategoryRepository.getInstance().screenWidth = metrics.widthPixels
        // The cast throws if root_nav_host is missing or is not a NavHostFragment.
        val navHost = supportFragmentManager.findFragmentById(R.id.root_nav_host) as NavHostFragment
        NavigationUI.setupWithNavController(bottom_navigation, navHost.navController)
        checkMinecraftRequired()
    }

    /**
     * MobileAds calls this because initAds passes this activity as the listener. Consent and
     * interstitial preloading therefore wait until the SDK is ready.
     */
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        requestConsentInfo()
        val reference = WeakReference(this)
        // A weak reference is passed so the interstitial loader does not keep this activity alive.
        InterstitialManager.maybeLoad(reference)
        (application as MCApplication).attachContext()
    }

    /**
     * Initializes Firebase remote config fetching, messaging subscription and analytics.
     * Requests FCM push token after subscribing, and enables analytics collection.
     */
    fun setupFirebase() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()

        // The fetch is chained after the settings are applied so it uses the one-hour interval.
        // Listeners bound to the activity are removed when it stops, so a late result is dropped.
        remoteConfig.setConfigSettingsAsync(configSettings).addOnCompleteListener(this) { done ->
            onRemoteConfigFetchComplete(this,done)
        }

        // The topic name is the app's package name.
        FirebaseMessaging.getInstance().subscribeToTopic(packageName)
        FirebaseInstallations.getInstance().id
            .addOnCompleteListener(this) { done ->
                onPseudoTokenReceived(done)
            }
        // The FCM token goes to onFcmTokenReceived, which stores it in the session and reconnects.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(this) { done ->
                onFcmTokenReceived(this,done)
            }
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
    }

    fun onTokenExpired() {
        // The toast is queued through the lifecycle scope. The sign-out steps below run
        // immediately and do not wait for it.
        lifecycleScope.launchWhenCreated {
            runOnUiThread {
                showSessionExpiredToast(this@MainActivity)
            }
        }
        clearSubscription()
        // revokeAccess and signOut both return tasks that are not awaited, so their completion
        // order is not fixed.
        googleSignInClient.revokeAccess()
        googleSignInClient.signOut()
        // The in-memory user is cleared at once. The persisted user is cleared later in a
        // coroutine.
        CategoryRepository.getInstance().user = null
        lifecycleScope.launch {
            DataCacheRepository.getInstance().setUser(null)
        }
    }

    fun clearSubscription() {
        updateViewModel.reset()
    }

    fun refreshUserData() {
        updateViewModel.endConnection()
        userViewModel.resetAndReconnect()
    }

    /**
     * To show Minecraft installation warning notice if Minecraft is NOT installed
     */
    fun checkMinecraftRequired() {
        lifecycleScope.launchWhenCreated {
            // False means the notice has not been checked yet.
            val required = DataCacheRepository.getInstance().getDidMinecraftNoticeRequire()
            if (!required) {
                // didn't check minecraft notice
                if (!isGameInstalled(this@MainActivity)) {
                    // game is not installed
                    val dialog = createAlertDialog(this@MainActivity)
                        .setTitle("Warning")
                        .setMessage(getString(R.string.notice_minecraft_required))
                        .setPositiveButton("OK", null)
                        .setCancelable(false)
                    showDialog(dialog)
                }
                // The flag is set whether or not the dialog was shown, so the check runs only once
                // per stored flag.
                DataCacheRepository.getInstance().setDidMinecraftNoticeRequire()
            }
        }
    }

    fun showInAppIfNeeded() {
        // Only one offer dialog at a time; onInAppDismiss resets this field.
        if (inAppDialog != null) {
            return
        }
        val repository = CategoryRepository.getInstance()
        // Zero is treated as never shown, so the first call skips the throttle. For example, if
        // inAppIntervalMs() returned 3,600,000 and the last show was 1,800,000 ms ago, 1,800,000 <
        // 3,600,000 and the method returns.
        if (repository.lastAppOpenTime > 0) {
            val open = Date().time
            if (open - repository.lastAppOpenTime < AppConfig.inAppIntervalMs()) {
                return
            }
        }
        try {
            val inAppData = AppConfig.getInAppModel()
                ?: return
            // No offer is shown when its target package is already installed. A null or empty
            // packageName skips this check.
            if (!inAppData.packageName.isNullOrEmpty()) {
                if (isPackageInstalled(this, inAppData.packageName!!)) {
                    return
                }
            }

            val inAppManager = supportFragmentManager

            inAppDialog = InAppDialogFragment()
            // The dismiss callback detaches itself and clears both fields so a later call can show
            // a new dialog.
            onInAppDismiss = {
                inAppDialog?.setOnDismissListener(null)
                inAppDialog = null
                onInAppDismiss = null
            }
            inAppDialog?.setOnDismissListener(onInAppDismiss)
            // The model travels in the fragment arguments as a Serializable under the key
            // "pro_in_data".
            val bundle = Bundle().apply { putSerializable("pro_in_data", inAppData) }
            inAppDialog!!.arguments = bundle
            inAppDialog!!.show(inAppManager, "inapp")
            FirebaseAnalytics.getInstance(this).logEvent("show_inapp", null)

            // The throttle time is updated only after the dialog has actually been shown.
            CategoryRepository.getInstance().lastAppOpenTime = Date().time
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Only the instance that activityRef still points to releases the shared conversation
        // cache. An older instance destroyed after a newer one started leaves it intact.
        if (activityRef?.get() === this) {
            activityRef?.clear()
            // release cache
            conversationMessages.value?.clear()
            conversationMessages.value = null
        }
        // release dialog
        inAppDialog?.setOnDismissListener(null)
        inAppDialog?.dismissAllowingStateLoss()
        inAppDialog = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Deep links that arrive while this instance is running are handled like the launch intent
        // in setUpData.
        handleDeepLinkIntent(intent)
    }

    /** Fetches and activates Firebase Remote Config,
     * then shows the in-app offer if needed.
     */
    fun fetchRemoteConfig() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
            .addOnCompleteListener(this) { done ->
                onRemoteConfigActivated(this,done)
            }
    }

    companion object {

        /**
         * A static weak reference lets other code reach the current activity without keeping a
         * destroyed one alive. Callers must still handle a null get().
         */
        private var activityRef: WeakReference<MainActivity>? = null

        fun getActivityRef(): WeakReference<MainActivity>? {
            return activityRef
        }

    }

    fun getGoogleSignInClient(): GoogleSignInClient {
        return googleSignInClient
    }

    private var inAppDialog: InAppDialogFragment? = null
    private var onInAppDismiss: (() -> Unit)? = null

    fun initAds() {
        try {
            // Calls into MobileAds.initialize are serialized on this activity's monitor. Any
            // exception is logged instead of crashing startup.
            synchronized(this) {
                MobileAds.initialize(this, this)
            }
        } catch (e: Exception) {
            FirebaseTracker.logException(e)
        }
    }
    fun loadCategories() {
        val categories = ArrayList<CategoryModel>()

        categories.add(CategoryModel(1, getString(R.string.label_mod_type_map), R.drawable.ic_map, R.color.text_dark_80))
        // Every category uses the same text color, R.color.text_dark_80.
        categories.add(CategoryModel(2, getString(R.string.label_mod_type_mod), R.drawable.ic_mods, R.color.text_dark_80))
        categories.add(CategoryModel(3, getString(R.string.label_mod_type_skin), R.drawable.ic_skins, R.color.text_dark_80))
        categories.add(CategoryModel(4, getString(R.string.label_mod_type_pack), R.drawable.ic_packs, R.color.text_dark_80))
        categories.add(CategoryModel(5, getString(R.string.label_mod_type_server), R.drawable.ic_servers, R.color.text_dark_80))
        categories.add(CategoryModel(6, getString(R.string.label_mod_type_seed), R.drawable.ic_seeds, R.color.text_dark_80))
        categories.add(CategoryModel(7, getString(R.string.label_mod_type_texture), R.drawable.ic_texture, R.color.text_dark_80))
        categories.add(CategoryModel(8, getString(R.string.label_mod_type_addon), R.drawable.ic_box, R.color.text_dark_80))

        // Replaces whatever the list already holds with the eight fixed categories with ids 1 to 8.
        CategoryRepository.getInstance().categories.clear()
        CategoryRepository.getInstance().categories.addAll(categories)
    }

    /**
     * The form is loaded on every call but shown only while consent status is REQUIRED. After it
     * is dismissed, the resulting status is logged.
     */
    fun loadConsentForm() {
        try {
            UserMessagingPlatform.loadConsentForm(this, { consentForm ->
                if (consentInformation?.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                    consentForm.show(this) { _ ->
                        val status = consentInformation?.getConsentStatus()

                        FirebaseTracker.logItemEvent(
                            "ad_consent_show_obtained",
                            itemValue = status?.toString()
                        )
                    }
            }) { error ->
                logLoadConsentFormError(error)
            }
        } catch (e: Exception) {
            FirebaseTracker.logException(e)
        }
    }

    private fun logLoadConsentFormError(error: FormError) {
        LogTag.log("loadAdConsentForm:error:${error.errorCode} | ${error.message}")
    }

    fun requestConsentInfo() {
        try {
            val params = ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()
            consentInformation = UserMessagingPlatform.getConsentInformation(this)
            // On success, onConsentInfoUpdated loads the form only if one is available. Failures
            // are only logged.
            consentInformation?.requestConsentInfoUpdate(this, params, {
                onConsentInfoUpdated(this)
            }) { error ->
                logCheckConsentError(error)
            }
        } catch (e: Exception) {
            FirebaseTracker.logException(e)
        }
    }

    private fun logCheckConsentError(error: FormError) {
        LogTag.log("checkAdConsent:error:${error.errorCode} | ${error.message}")
    }

    fun showNewVersionDialog(activity: MainActivity) {
        // The positive button opens the store page; the negative button just closes the dialog.
        activity.showAlert("New Version Update",
            "Please update to latest version to download and enjoy this item. Update now!",
            { _, _ -> openUrl( activity,getStorePageUrl(activity)) },
            { _, _ -> })
    }

    fun checkNewVersion() {
        try {
            // Posting to the UI thread lets this be called from a background thread.
            runOnUiThread {
                showNewVersionDialog(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun silentSignIn() {
        val user = CategoryRepository.getInstance().user
        // A silent sign-in is attempted only when the repository already holds a user.
        if (user != null) {
            googleSignInClient.silentSignIn().addOnCompleteListener(this) { done ->
                onGoogleSignInResult(
                    this,
                    done
                )
            }
        }
    }
}

/**
 * The activity parameter and the receiver are the same instance at the call site. Ending the
 * connection on updateViewModel acts on the shared SessionState.
 */
private fun MainActivity.onInAppDismissed(activity: MainActivity,c : LoadState) {
    if (c == LoadState.DONE) {
        activity.silentSignIn()
        activity.updateViewModel.endConnection()
    }
}

private fun showSessionExpiredToast(activity: MainActivity) {
    showToast(activity, "Your session is expired. Please login again to continue...")
}

private fun MainActivity.onGoogleSignInResult(
    activity: MainActivity,
    task: Task<GoogleSignInAccount?>
) {
    try {
        // task.result throws on a failed task, so failures end in the catch. On success the id
        // token becomes the session's user.
        val account = task.result
        if (task.isSuccessful && account != null) {
            activity.userViewModel.user = account.idToken
            // The name and avatar are applied only when the repository already has a user. "Hi
            // User" is used when the account has no display name.
            CategoryRepository.getInstance().user?.displayName =
                account.displayName ?: "Hi User"
            CategoryRepository.getInstance().user?.avatar =
                account.photoUrl?.toString()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

private fun MainActivity.onRemoteConfigFetchComplete(activity: MainActivity, task: Task<Void>) {
    // The task is ignored, so the fetch starts even if applying the settings failed.
    activity.fetchRemoteConfig()
}

private fun MainActivity.onRemoteConfigActivated(activity: MainActivity, task: Task<Boolean>) {
    // The task is ignored, so the in-app check runs on whatever config is active even if the fetch
    // failed.
    activity.showInAppIfNeeded()
}

private fun MainActivity.onFcmTokenReceived(
    activity: MainActivity,
    task: Task<String?>
) {
    if (task.isSuccessful) {
        // A null token is skipped. A non-null one replaces the session value and forces a
        // reconnect.
        task.result?.let {
            activity.userViewModel.value = it
            activity.userViewModel.resetAndReconnect()
        }
        task.exception?.printStackTrace()
    }
}

private fun MainActivity.onPseudoTokenReceived(done: Task<String?>) {
    if (done.isSuccessful) {
        done.result?.let {
            // The Installations id is sent to the tracker as its pseudo id.
            FirebaseTracker.setPseudoId(it)
            LogTag.log("==> pseudo: $it")
        }
    }
}

private fun MainActivity.onConsentInfoUpdated(activity: MainActivity) {
    // Nothing happens while consentInformation is null or no form is available.
    if (activity.consentInformation?.isConsentFormAvailable() == true) {
        activity.loadConsentForm()
    }
}
