/*
 * MoreFragment drives the "more" screen: a profile card, a grid of menu buttons, an unread badge
 * on contact-us and a promo banner. Every view is reached through findViewCached, which memoizes
 * lookups in a map that onDestroyView empties. setupListeners sends every menu button to onClick,
 * which routes by view id to one handler per button. updateProfileSection swaps the signed-in and
 * signed-out widgets, and it runs again on resume and after logout. Contact-us while signed out
 * stores pendingAction and opens login for result with code 10220, and onActivityResult replays
 * that action only when login returns RESULT_OK.
 */
package com.cytetra.mcpe.craftmaster.screen.more

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import app.norvatra.FirebaseTracker
import app.base.BaseFragment
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.common.view.IconMenuView
import com.cytetra.mcpe.craftmaster.repository.model.getAvatar
import com.cytetra.mcpe.craftmaster.screen.MainActivity
import com.cytetra.mcpe.craftmaster.screen.login.LoginActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.card.MaterialCardView
import app.constants.ActionType
import app.session.conversations
import app.repository.DataCacheRepository
import app.glide.ImageLoader
import app.glide.ImageLoader2
import kotlinx.coroutines.launch
import app.config.AppConfig
import app.repository.CategoryRepository
import app.ui.PromoBannerView
import app.contextutil.ViewUtils
import app.contextutil.getAppName
import app.contextutil.getStoreUrl
import app.contextutil.getVersionName
import app.contextutil.isPackageInstalled
import app.contextutil.navigateWithAnim
import app.contextutil.openUrl
import app.contextutil.rateApp
import com.cytetra.mcpe.craftmaster.screen.feedback.FeedbackActivity
import java.util.Locale

class MoreFragment : BaseFragment(), View.OnClickListener {

    /**
     * Only onContactUsClicked sets this, just before it launches login for a result;
     * onActivityResult reads it and then resets it.
     */
    private var pendingAction: ActionType? = null

    /**
     * Built on first access, which is only in onLogoutClicked; getString and requireContext need
     * the fragment to be attached at that point.
     */
    val googleSignInClient by lazy {
        val gso = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        GoogleSignIn.getClient(requireContext(), gso)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10220 is the request code used when opening the login screen
        if (requestCode == 10220 && resultCode == Activity.RESULT_OK) {
            handlePendingAction(pendingAction)
        }
        // Reset for every request and result code, so a cancelled login drops the stored action
        // instead of replaying it after a later login.
        pendingAction = null
    }

    @SuppressLint("InvalidAnalyticsName")
    override fun bindViews() {
        // Observing with viewLifecycleOwner removes the observer along with the view, so the badge
        // lookup never runs against a destroyed hierarchy.
        conversations.observe(viewLifecycleOwner) { conversations ->
            val repo = CategoryRepository.getInstance()
            // With no user the badge keeps its previous count.
            val currentUserId = repo.user?.id ?: return@observe
            // Badge shows the messages that were not sent by the current user
            val unreadCount = conversations
                ?.filter { it.sentBy?.id != currentUserId }
                ?.size ?: 0
            // Example: six conversations with two sent by the current user give a badge of 4; a
            // null list gives 0.
            findViewCached<IconMenuView>(R.id.btn_contact_us)!!.setBadgeCount(unreadCount)
        }
    }

    /**
     * The profile section is refreshed before the listeners are attached; the edit-profile icon
     * gets its listener in updateProfileSection because that icon depends on sign-in state.
     */
    override fun setupListeners() {
        updateProfileSection()
        findViewCached<MaterialCardView>(R.id.layout_user_profile)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.btn_sign_in)!!.setOnClickListener(this)
        findViewCached<IconMenuView>(R.id.btn_contact_us)!!.setOnClickListener(this)
        findViewCached<IconMenuView>(R.id.btn_rate)!!.setOnClickListener(this)
        findViewCached<IconMenuView>(R.id.btn_share)!!.setOnClickListener(this)
        findViewCached<IconMenuView>(R.id.btn_feedback)!!.setOnClickListener(this)
        findViewCached<IconMenuView>(R.id.btn_q_and_a)!!.setOnClickListener(this)
        findViewCached<IconMenuView>(R.id.btn_terms)!!.setOnClickListener(this)
        findViewCached<IconMenuView>(R.id.btn_logout)!!.setOnClickListener(this)
        findViewCached<IconMenuView>(R.id.btn_request_item)!!.setOnClickListener(this)
        findViewCached<IconMenuView>(R.id.btn_up_premium)!!.setOnClickListener(this)

        val repo = CategoryRepository.getInstance()
        // The rate button is hidden once the user has rated the app.
        if (repo.ratedAppVersion > 0) {
            ViewUtils.hide(findViewCached<IconMenuView>(R.id.btn_rate)!!)
        }
        // Shows the app name, a spaced hyphen, then the version name.
        findViewCached<TextView>(R.id.text_view_app_name)!!.text =
            "${getAppName(requireContext())} - ${getVersionName(requireContext())}"

        val qAndAUrl = AppConfig.getQAndAUrl()
        // A null or blank URL hides the button; onQAndAClicked still has its own fallback when the
        // button is visible.
        if (qAndAUrl.isNullOrBlank()) {
            ViewUtils.hide(findViewCached<IconMenuView>(R.id.btn_q_and_a)!!)
        } else {
            ViewUtils.show(findViewCached<IconMenuView>(R.id.btn_q_and_a)!!)
        }

        // Premium users see the premium layout in place of the upgrade button, never both.
        if (CategoryRepository.getInstance().isPremium) {
            ViewUtils.hide(findViewCached<IconMenuView>(R.id.btn_up_premium)!!)
            ViewUtils.show(findViewCached<LinearLayout>(R.id.premium_layout)!!)
        } else {
            ViewUtils.show(findViewCached<IconMenuView>(R.id.btn_up_premium)!!)
            ViewUtils.hide(findViewCached<LinearLayout>(R.id.premium_layout)!!)
        }

        updateAdBanner()
    }

    /**
     * Banner views are removed before the view is torn down. The cache is cleared afterwards
     * because its entries belong to the destroyed hierarchy and would otherwise be handed out for
     * the next one.
     */
    override fun onDestroyView() {
        findViewCached<LinearLayout>(R.id.linear_layout_ad_container)?.removeAllViews()
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Assumes the view exists, because every lookup is force-unwrapped; onResume checks for the
     * avatar view before calling it.
     */
    fun updateProfileSection() {
        val repo = CategoryRepository.getInstance()
        val user = repo.user

        if (user != null) {
            ViewUtils.show(findViewCached<ImageView>(R.id.image_view_avatar)!!)
            // The avatar goes through ImageLoader2 together with 4dp converted to pixels for this
            // device.
            ImageLoader2.load(
                ImageLoader.with(requireContext()),
                user.getAvatar(),
                ViewUtils.dpToPx(4f, requireContext()),
                findViewCached<ImageView>(R.id.image_view_avatar)!!
            )

            ViewUtils.show(findViewCached<TextView>(R.id.text_view_display_name)!!)
            findViewCached<TextView>(R.id.text_view_display_name)!!.text = user.displayName

            // A null or empty Minecraft username hides its row rather than showing a blank one.
            if (user.mcUsername.isNullOrEmpty()) {
                ViewUtils.hide(findViewCached<TextView>(R.id.text_view_mc_username)!!)
            } else {
                ViewUtils.show(findViewCached<TextView>(R.id.text_view_mc_username)!!)
                findViewCached<TextView>(R.id.text_view_mc_username)!!.text = user.mcUsername
            }

            ViewUtils.hide(findViewCached<TextView>(R.id.btn_sign_in)!!)
            ViewUtils.show(findViewCached<IconMenuView>(R.id.btn_logout)!!)
            ViewUtils.show(findViewCached<ImageView>(R.id.image_view_edit_profile)!!)
            // The listener is attached only while signed in, and the signed-out branch removes it
            // so the hidden icon cannot fire.
            findViewCached<ImageView>(R.id.image_view_edit_profile)!!.setOnClickListener(this)
        } else {
            findViewCached<ImageView>(R.id.image_view_edit_profile)!!.setOnClickListener(null)
            ViewUtils.hide(findViewCached<ImageView>(R.id.image_view_edit_profile)!!)

            ViewUtils.hide(findViewCached<TextView>(R.id.text_view_mc_username)!!)
            ViewUtils.hide(findViewCached<ImageView>(R.id.image_view_avatar)!!)
            ViewUtils.hide(findViewCached<TextView>(R.id.text_view_display_name)!!)

            ViewUtils.show(findViewCached<TextView>(R.id.btn_sign_in)!!)
            ViewUtils.hide(findViewCached<IconMenuView>(R.id.btn_logout)!!)
        }
    }

    /**
     * Uses plain startActivity, so no result returns here and pendingAction is left untouched; the
     * extra passes the enum name of REQUEST_UPDATE_PROFILE_IF_NEED.
     */
    @SuppressLint("InvalidAnalyticsName")
    fun onSignInClicked() {
        FirebaseTracker.logItemEvent("sign_in_pr")
        val extras =
            bundleOf("login_action" to ActionType.REQUEST_UPDATE_PROFILE_IF_NEED.name)
        startActivity(Intent(context, LoginActivity::class.java).apply {
            extras?.let { putExtras(it) }
        })
    }

    @SuppressLint("InvalidAnalyticsName")
    fun onLogoutClicked() {
        FirebaseTracker.logItemEvent("logout_pr")
        // Both Google calls are fired without awaiting their tasks.
        googleSignInClient.revokeAccess()
        googleSignInClient.signOut()
        // The in-memory user is cleared synchronously so the profile refresh below already shows
        // the signed-out state. The persisted copy is cleared in a coroutine tied to the
        // fragment's lifecycle.
        CategoryRepository.getInstance().user = null
        lifecycleScope.launch {
            DataCacheRepository.getInstance().setUser(null)
        }
        updateProfileSection()

        val hostActivity = activity
        // The subscription is cleared only when the host is MainActivity; any other host skips it.
        if (hostActivity is MainActivity) {
            hostActivity.clearSubscription()
        }
    }

    @SuppressLint("InvalidAnalyticsName")
    fun onContactUsClicked() {
        FirebaseTracker.logItemEvent("contact_us_pr")
        // Signed-out users are sent to login with request code 10220, and contact-us opens
        // afterwards through handlePendingAction.
        if (!CategoryRepository.isLoggedIn()) {
            pendingAction = ActionType.CONTACT_US
            val extras = bundleOf("login_action" to ActionType.CONTACT_US.name)
            startActivityForResult(Intent(context, LoginActivity::class.java).apply {
                extras?.let { putExtras(it) }
            }, 10220)
            return
        }
        navigateWithAnim(R.id.action_open_contact_us)
    }

    @SuppressLint("InvalidAnalyticsName")
    fun onEditProfileClicked() {
        // Writes a trace line to standard output on every tap.
        System.out.println("--->>>> onEditProfilePressed")
        FirebaseTracker.logItemEvent("edit_profile_pr")
        navigateWithAnim(R.id.action_open_update_user_profile)
    }

    /**
     * Signed in, the current user is passed in a bundle to the profile dialog; signed out, the tap
     * acts like sign-in.
     */
    @SuppressLint("InvalidAnalyticsName")
    fun onUserProfileClicked() {
        val repo = CategoryRepository.getInstance()
        if (repo.user != null) {
            navigateWithAnim(
                R.id.action_open_user_profile_dialog, bundleOf(
                    "user" to repo.user
                )
            )
        } else {
            onSignInClicked()
        }
    }

    override fun onClick(view: View?) {
        // A null view or an id not listed here does nothing.
        when (view?.id) {
            R.id.layout_user_profile -> onUserProfileClicked()
            R.id.btn_contact_us -> onContactUsClicked()
            R.id.btn_rate -> onRateAppClicked()
            R.id.btn_share -> onShareAppClicked()
            R.id.btn_terms -> onTermsClicked()
            R.id.btn_feedback -> onFeedbackClicked()
            R.id.image_view_edit_profile -> onEditProfileClicked()
            R.id.btn_logout -> onLogoutClicked()
            R.id.btn_sign_in -> onSignInClicked()
            R.id.btn_q_and_a -> onQAndAClicked()
            R.id.btn_request_item -> onRequestItemClicked()
            R.id.btn_up_premium -> onUpgradePremiumClicked()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes only when a view can be found, which picks up a login finished in
        // LoginActivity while this screen was paused.
        if (findViewCached<ImageView>(R.id.image_view_avatar) != null) {
            updateProfileSection()
        }
    }

    @SuppressLint("InvalidAnalyticsName")
    fun onShareAppClicked() {
        FirebaseTracker.logItemEvent("share_app_pr")
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The share message format gets the app name and the configured share URL, falling back to
        // the store URL when that is null.
        sendIntent.putExtra(
            Intent.EXTRA_TEXT, String.format(
                Locale.getDefault(),
                getString(R.string.message_share_with_friends),
                getAppName(requireContext()),
                AppConfig.getShareUrl() ?: getStoreUrl(requireContext())
            )
        )
        sendIntent.type = "text/plain"
        // Ads are allowed again before the chooser opens.
        MCApplication.instance?.setAdsAllowed(true)
        startActivity(
            Intent.createChooser(
                sendIntent,
                resources.getText(R.string.label_share_with_friends)
            )
        )
    }

    @SuppressLint("InvalidAnalyticsName")
    fun onFeedbackClicked() {
        FirebaseTracker.logItemEvent("feedback_pr")
        // The feedback screen sends the text to the server.
        startActivity(Intent(context, FeedbackActivity::class.java))
    }

    @SuppressLint("InvalidAnalyticsName")
    fun onQAndAClicked() {
        // Falls back to a fixed help URL when the configured one is null; nothing happens while
        // the fragment has no context.
        context?.let { openUrl(it, AppConfig.getQAndAUrl() ?: "https://help.example") }
    }

    @SuppressLint("InvalidAnalyticsName")
    fun onRequestItemClicked() {
        FirebaseTracker.logItemEvent("request_us_pr")
        navigateWithAnim(R.id.action_open_request_item)
    }

    @SuppressLint("InvalidAnalyticsName")
    fun onRateAppClicked() {
        FirebaseTracker.logItemEvent("rate_app_pr")
        // With no attached context the tap is ignored.
        context?.let { rateApp(it) }
    }

    fun onTermsClicked() {
        FirebaseTracker.logItemEvent("term_of_service_pr")
        // The terms URL from AppConfig is passed as is, with no fallback.
        context?.let { openUrl(it, AppConfig.getTermsUrl()) }
    }

    @SuppressLint("InvalidAnalyticsName")
    fun onUpgradePremiumClicked() {
        FirebaseTracker.logItemEvent("more_up_premium_pr")
        navigateWithAnim(R.id.action_open_subscription)
    }

    /**
     * Only CONTACT_US triggers navigation; null and every other action are ignored.
     */
    fun handlePendingAction(pendingAction: ActionType?) {
        when (pendingAction) {
            ActionType.CONTACT_US -> {
                navigateWithAnim(R.id.action_open_contact_us)
            }

            else -> {}
        }
    }

    fun updateAdBanner() {
        // With no in-app model the container is left untouched, so any banner already in it stays.
        val inAppModel = AppConfig.getInAppModel() ?: return
        // The promo banner is shown unless the promoted app is already installed
        if (inAppModel.packageName.isNullOrEmpty() || context?.let { isPackageInstalled(it, inAppModel.packageName!!) } != true) {
            // Clearing first means repeated calls keep at most one banner in the container.
            findViewCached<LinearLayout>(R.id.linear_layout_ad_container)!!.removeAllViews()
            findViewCached<LinearLayout>(R.id.linear_layout_ad_container)!!.addView(PromoBannerView(context))
        } else {
            findViewCached<LinearLayout>(R.id.linear_layout_ad_container)!!.removeAllViews()
        }
    }

    /**
     * Maps view ids to views found in the current hierarchy; it is emptied by clearViewCache when
     * the view is destroyed.
     */
    private val _viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * A cached entry wins; otherwise the id is looked up in the current view. Misses are not
     * stored, so a null result is retried on the next call. The cast is unchecked, so a wrong type
     * argument fails with ClassCastException where the result is used.
     */
    fun <T : View> findViewCached(viewId: Int): T? {
        val foundView = _viewCache[viewId] ?: this.view?.findViewById<View>(viewId)
        if (foundView != null) {
            _viewCache[viewId] = foundView
        }
        @Suppress("UNCHECKED_CAST")
        return foundView as T?
    }

    /**
     * Called from onDestroyView after super, so no cached view outlives its hierarchy.
     */
    override fun clearViewCache() {
        _viewCache.clear()
    }

    /**
     * Supplies the layout that holds every view id used above.
     */
    override fun getLayoutId() = R.layout.fragment_more
}
