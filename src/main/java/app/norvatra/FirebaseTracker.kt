/*
 * Sends analytics events and a user property to Firebase Analytics and records exceptions in
 * Crashlytics, all through one singleton object. logScreenView stores the screen name in
 * CategoryRepository, and later logItemEvent calls read it back as "screen_action", so an item
 * event carries the last screen logged. Each analytics method returns silently when
 * MCApplication.instance is null. Free-text values pass through sanitizeParam before they go into
 * the bundle.
 */
package app.norvatra

import android.app.Activity
import android.os.Bundle
import androidx.core.os.bundleOf
import com.cytetra.mcpe.craftmaster.MCApplication
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.repository.CategoryRepository

object FirebaseTracker {

    // ═══════════════════════════════════════════════════════════
    // EXCEPTIONS
    // ═══════════════════════════════════════════════════════════

    fun logException(e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    // ═══════════════════════════════════════════════════════════
    // ITEM EVENTS
    // ═══════════════════════════════════════════════════════════

    fun logItemEvent(
        event: String,
        itemSection: String? = null,
        itemPosition: Int? = null,
        itemValue: String? = null,
        itemName: String? = null,
        itemId: String? = null,
        itemCategory: String? = null,
        itemListName: String? = null,
        itemListId: String? = null
    ) {
        // FirebaseAnalytics.getInstance needs a context, so without an application instance the
        // event is dropped rather than failing.
        val app = MCApplication.instance ?: return

        val bundle: Bundle = bundleOf().apply {
            // Null or blank arguments are left out of the bundle entirely rather than sent as
            // empty strings; only value, name and list name are sanitized, while section, ID,
            // category and list ID go in as given.
            if (!itemSection.isNullOrBlank()) putString("item_section", itemSection)
            if (itemPosition != null) putInt("item_position", itemPosition)
            if (!itemValue.isNullOrBlank()) {
                putString("item_value", sanitizeParam(itemValue))
            }
            if (!itemId.isNullOrBlank()) {
                putString("item_id", itemId)
            }
            if (!itemName.isNullOrBlank()) {
                putString("item_name", sanitizeParam(itemName))
            }
            if (!itemCategory.isNullOrBlank()) {
                putString("item_category", itemCategory)
            }
            if (!itemListId.isNullOrBlank()) {
                putString("item_list_id", itemListId)
            }
            if (!itemListName.isNullOrBlank()) {
                putString("item_list_name", sanitizeParam(itemListName))
            }

            // screen_action is added only once a logScreenView call with an application instance
            // has stored a name; before that the event has no such key.
            val repo = CategoryRepository.getInstance()
            repo.screenName?.let { putString("screen_action", it) }
        }

        FirebaseAnalytics.getInstance(app).logEvent(event, bundle)
    }

    /**
     * Removes every character that is not an ASCII letter or digit, then keeps at most the first
     * 100 characters; for example "Sky Block #2!" becomes "SkyBlock2", and an empty result is
     * still sent.
     */
    private fun sanitizeParam(value: String): String {
        val sanitized = value.replace(

            Regex("[^A-Za-z0-9]"), ""

        )
        return if (sanitized.length > 100) sanitized.substring(0, 100) else sanitized
    }

    // ═══════════════════════════════════════════════════════════
    // SCREEN TRACKING
    // ═══════════════════════════════════════════════════════════

    /**
     * Track the exact screen the user sees.
     * @param activity the Activity currently visible
     * @param name the screen name
     * @param itemId optional content ID
     * @param itemName optional content title
     * @param itemListId optional list identifier
     * @param itemListName optional list name
     */
    fun logScreenView(
        activity: Activity,
        name: String,
        itemId: String? = null,
        itemName: String? = null,
        itemListId: String? = null,
        itemListName: String? = null
    ) {
        val app = MCApplication.instance ?: return

        // Stored before the event is logged so that any following logItemEvent picks it up as
        // screen_action.
        CategoryRepository.getInstance().screenName = name

        // screen_class is the activity's simple class name, for example "MainActivity" for
        // app.MainActivity.
        val bundle: Bundle = bundleOf(
            "screen_class" to activity.javaClass.simpleName,
            "screen_name" to name
        ).apply {
            // Unlike logItemEvent, all four optional fields here, IDs included, are sanitized.
            if (!itemId.isNullOrBlank()) putString("item_id", sanitizeParam(itemId))
            if (!itemName.isNullOrBlank()) putString("item_name", sanitizeParam(itemName))
            if (!itemListId.isNullOrBlank()) putString("item_list_id", sanitizeParam(itemListId))
            if (!itemListName.isNullOrBlank()) putString("item_list_name", sanitizeParam(itemListName))
        }

        FirebaseAnalytics.getInstance(app).logEvent(
            "screen_view", bundle
        )
    }

    // ═══════════════════════════════════════════════════════════
    // USER PROPERTY
    // ═══════════════════════════════════════════════════════════

    fun setPseudoId(id: String) {
        val app = MCApplication.instance ?: return
        FirebaseAnalytics.getInstance(app).setUserProperty(

            "pseudo_id", id

        )
    }
}
