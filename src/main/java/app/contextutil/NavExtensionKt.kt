package app.contextutil

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import ads.InterstitialManager
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import notification.handleNotificationIntent
import java.lang.ref.WeakReference

/**
 * Retrieves the [Fragment] currently attached to the app's primary [androidx.navigation.fragment.NavHostFragment]
 * (identified by [R.id.root_nav_host]) inside the supplied [activity].
 */
fun findCurrentFragment(activity: AppCompatActivity): Fragment? {
    // Returns null when the activity has no fragment with the id root_nav_host.
    val navHostFragment =
        activity.supportFragmentManager.findFragmentById(R.id.root_nav_host) ?: return null

    // Get the child fragment manager of the NavHostFragment to find the currently displayed destination fragment
    val childFragmentManager = navHostFragment.childFragmentManager

    // The last fragment in the list is usually the currently visible one inside the NavHost
    return childFragmentManager.fragments.lastOrNull()
}

fun AppCompatActivity.handleDynamicLink(intent: Intent?) {
    if (intent == null) return

    // Passing this activity scopes the listener to it, so the result is not delivered after the
    // activity stops.
    FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnCompleteListener(this) { task ->
        handleDynamicLinkResult(task)
    }
}

private fun AppCompatActivity.handleDynamicLinkResult(task: Task<PendingDynamicLinkData>) {
    if (!task.isSuccessful) return
    val result = task.result ?: return
    // Query parameters are checked in a fixed order: item_uuid, collection_uuid, id,
    // collection_id. The first one present returns, even when its value then fails the positive
    // check. Only a parse exception falls through to the next parameter.
    if (result.link == null) return
    // 1) item_uuid
    try {
        result.link?.getQueryParameter("item_uuid")?.let { uuid ->
            this.rootNavigate(
                R.id.action_open_mod_detail,
                bundleOf("mod_item_uuid" to uuid)
            )
            // The lambda is inlined, so this returns from handleDynamicLinkResult itself.
            return
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // 2) collection_uuid
    try {
        result.link?.getQueryParameter("collection_uuid")?.let { uuid ->
            this.rootNavigate(
                R.id.action_open_mod_collection_detail,
                bundleOf("collection_uuid" to uuid)
            )
            return
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // 3) id
    try {
        // For example, "id=abc" throws, is caught, and collection_id is tried next. "id=0" returns
        // without navigating.
        result.link?.getQueryParameter("id")?.toInt()?.let { id ->
            if (id > 0) {
                this.rootNavigate(
                    R.id.action_open_mod_detail,
                    bundleOf("mod_item_id" to id)
                )
            }
            return
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // 4) collection_id
    try {
        result.link?.getQueryParameter("collection_id")?.toLong()?.let { id ->
            if (id > 0L) {
                this.rootNavigate(
                    R.id.action_open_mod_collection_detail,
                    bundleOf("collection_id" to id)
                )
            }
            return
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Handles the deep linking intent and navigates to the appropriate screen
 * @param intent The intent received by the activity
 */
fun AppCompatActivity.handleDeepLinkIntent(intent: Intent?) {
    if (intent == null) return

    val extras = intent.extras
    if (extras != null) {
        // First check for mod_item in intent extras
        if (extras.containsKey("mod_item")) {
            val json = extras.getString("mod_item")
            if (!json.isNullOrBlank()) {
                // Malformed JSON yields null instead of throwing, so no navigation happens.
                val modItem: ModItemModel? = try {
                    Gson().fromJson(json, object : TypeToken<ModItemModel>() {}.type)
                } catch (e: Exception) {
                    null
                }

                if (modItem != null) {
                    this.rootNavigate(
                        R.id.action_open_mod_detail,
                        bundleOf("mod_item" to modItem)
                    )
                }
            }
            return
        }

        // Handle notification extras
        if (handleNotificationIntent(intent)) {
            return
        }
    }

    // Fall back to dynamic link handling
    handleDynamicLink(intent)
}

/**
 * Navigates to [destId] with slide animations.
 *
 * The action is looked up from the current destination of this fragment's NavController,
 * otherwise from the current destination of the root NavHost. If the action defines its own
 * navOptions, their animations are used instead of the default ones. Nothing happens when
 * neither controller knows the action or the fragment is not attached.
 * The action's pop-up-to and single-top rules are kept.
 *
 * @param destId   Action id declared in your navigation graph.
 * @param args     Optional arguments bundle.
 */
fun Fragment.navigateWithAnim(destId: Int, args: Bundle? = null) {
    // Returns before any NavController lookup when the fragment is detached.
    if(this.activity == null) return
    // Default animations, replaced by the action's own ones when it defines them
    var enterAnim = R.anim.nav_slide_enter_anim
    var exitAnim = R.anim.nav_pop_exit_anim
    var popEnterAnim = R.anim.nav_pop_enter_anim
    var popExitAnim = R.anim.nav_slide_exit_anim
    val navController = NavHostFragment.findNavController(this)
    // Action reachable from the current destination of this fragment's controller
    val actionDefined = navController.currentDestination?.getAction(destId)
    if (actionDefined != null) {
        // When the action has navOptions, all four animations come from them, replacing every
        // default.
        actionDefined.navOptions?.let {
            enterAnim = it.enterAnim
            exitAnim = it.exitAnim
            popEnterAnim = it.popEnterAnim
            popExitAnim = it.popExitAnim
        }
        navController.navigate(destId, args = args, navOptions {
            // These set the current fragment's own transition overlap flags, not navigation
            // options.
            this@navigateWithAnim.allowEnterTransitionOverlap = true
            this@navigateWithAnim.allowReturnTransitionOverlap = true
            // The action's own back-stack rules are kept beside the animations.
            actionDefined.navOptions?.let { own ->
                launchSingleTop = own.shouldLaunchSingleTop()
                popUpTo(own.popUpToId) { inclusive = own.isPopUpToInclusive() }
            }
            anim {
                this.enter = enterAnim
                this.exit = exitAnim
                this.popEnter = popEnterAnim
                this.popExit = popExitAnim
            }
        })
    } else {
        // Otherwise, look the action up in the root NavHost
        val rootNavController = Navigation.findNavController(requireActivity(), R.id.root_nav_host)
        // When neither controller knows the action, nothing is navigated.
        rootNavController.currentDestination?.getAction(destId)?.let { act ->
            act.navOptions?.let {
                enterAnim = it.enterAnim
                exitAnim = it.exitAnim
                popEnterAnim = it.popEnterAnim
                popExitAnim = it.popExitAnim
            }
            Navigation.findNavController(requireActivity(), R.id.root_nav_host).navigate(destId, args = args, navOptions {
                this@navigateWithAnim.allowEnterTransitionOverlap = true
                this@navigateWithAnim.allowReturnTransitionOverlap = true
                act.navOptions?.let { own ->
                    launchSingleTop = own.shouldLaunchSingleTop()
                    popUpTo(own.popUpToId) { inclusive = own.isPopUpToInclusive() }
                }
                anim {
                    this.enter = enterAnim
                    this.exit = exitAnim
                    this.popEnter = popEnterAnim
                    this.popExit = popExitAnim
                }
            })
        }
    }
}

fun Fragment.navigateWithInterstitialAd(
    destId: Int,
    args: Bundle? = null
) {
    val activity = this.activity ?: return
    // Weak references keep the pending ad callback from holding the activity or fragment alive.
    val activityRef = WeakReference(activity)
    val fragmentRef = WeakReference(this)

    InterstitialManager.show(activityRef) {
        // Navigate only if the activity and the fragment are still alive.
        val act = activityRef.get()
        // Skipped when the activity has already been collected.
        act?.lifecycleScope?.launchWhenResumed {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                fragment.navigateWithAnim(destId, args)
            }
            fragmentRef.clear()
        }
    }
}

/**
 * Navigate from anywhere within [AppCompatActivity] (e.g. onCreate) using the root NavHost.
 */
fun AppCompatActivity.rootNavigate(destId: Int, args: Bundle? = null) {
    // Runs through this activity's lifecycleScope, which is cancelled when the activity is
    // destroyed.
    lifecycleScope.launchWhenResumed {
        Navigation
            .findNavController(this@rootNavigate, R.id.root_nav_host)
            .navigate(destId, args)
    }
}
