/*
 * Helpers for receiving and opening push notifications. Incoming messages are flattened into a
 * JSONObject, either from a RemoteMessage via toJson or from intent extras via bundleToJson, which
 * renames the platform keys to the names toJson uses. handleNotificationIntent turns such a
 * payload into one action in the current activity, and logOpened records the open in Firebase
 * Analytics. The channel helpers create a channel only on API 26 and up, and only when it is not
 * yet registered.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.contextutil.findCurrentFragment
import app.contextutil.openUrl
import app.contextutil.optIntOrNull
import app.contextutil.optLongOrNull
import app.contextutil.optObject
import app.contextutil.optStringOrNull
import app.contextutil.rootNavigate
import app.contextutil.showToast
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.screen.contact.ContactUsFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import java.util.Date

@RequiresApi(Build.VERSION_CODES.O)
fun NotificationManager.createChannel(channelId: String, channelName: String, channelDescription: String?) {
    // Creation is skipped when the channel already exists, so later calls never change its name,
    // description or importance.
    if (shouldCreateChannel(channelId)) {
        val notificationChannel = NotificationChannel(
            channelId,
            channelName,
            if (channelId == "com.cytetra.mcpe.craftmaster.notification") NotificationManager.IMPORTANCE_DEFAULT else NotificationManager.IMPORTANCE_LOW
        )
        notificationChannel.description = channelDescription
        createNotificationChannel(notificationChannel)
    }
}

/*
* This function generates an unique id for notification.
* */
fun JSONObject.notificationId(): Int {
    val notificationId: Long = try {
        // Same derivation as NotificationHelper.getNotificationId: sentTime plus from parsed as a
        // number, with the time-and-hash fallback when from is not numeric.
        optLongOrNull("sentTime", 0L)!! + (optStringOrNull("from") ?: "0").toLong()
    } catch (e: Exception) {
        Math.abs((Date().time + hashCode()).toLong())
    }
    val generatedId = notificationId.toInt()
    // A negative truncated ID is negated, e.g. -42 becomes 42.
    return if (generatedId < 0) {
        generatedId * -1
    } else {
        generatedId
    }
}


// region auxiliary
@RequiresApi(Build.VERSION_CODES.O)
fun NotificationManager.channelExists(channelId: String): Boolean {
    return getNotificationChannel(channelId) != null
}

fun NotificationManager.shouldCreateChannel(channelId: String): Boolean {
    // The && stops before channelExists on older releases, where getNotificationChannel is not
    // available.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelExists(channelId)
}


val JSONObject.imageUrl : String? get() {
    // Accepts either the camelCase key written by toJson or the snake_case key.
    return optStringOrNull("imageUrl") ?: optStringOrNull("image_url")
}

fun AppCompatActivity.handleNotificationIntent(intent: Intent?) : Boolean {

    val extras = intent?.extras

    if (extras != null) {
        val nofData : JSONObject? = try {
            // Extras without "nof_data" did not come from showNotification's intent, so the extras
            // themselves are converted into the payload.
            if (extras.containsKey("nof_data").not()) {
                extras.bundleToJson()
            } else {
                JSONObject(extras.getString("nof_data")!!)
            }
        } catch (e : Exception){
            e.printStackTrace()
            FirebaseTracker.logException(e)
            null
        }

        if (nofData == null)
            return false

        // The checks below run in a fixed order, and the first matching field wins, so a payload
        // with both url and item_uuid only opens the URL. Each matching branch logs the open and
        // returns true.
        val url = nofData.optStringOrNull("url")

        if (url.isNullOrBlank().not()) {
            logOpened(nofData)
            openUrl(this, url!!)
            return true
        }

        val itemListApi = nofData.optStringOrNull("item_list_api")
        if (itemListApi.isNullOrBlank().not()) {
            logOpened(nofData)
            rootNavigate(R.id.action_open_mod_items, bundleOf("items_url" to itemListApi, "name" to nofData.optStringOrNull("item_list_title", "Items")))
            return true
        }

        val alertMessage = nofData.optStringOrNull("alert_message")
        if (alertMessage.isNullOrBlank().not()) {
            logOpened(nofData)
            showToast(this, alertMessage!!, Toast.LENGTH_LONG)
            return true
        }

        val itemUuid = nofData.optStringOrNull("item_uuid")
        // Unlike the string checks above, any present value counts here, blank included.
        if (itemUuid != null) {
            logOpened(nofData)
            rootNavigate(R.id.action_open_mod_detail, bundleOf("mod_item_uuid" to itemUuid))
            return true
        }

        val collectionUuid = nofData.optStringOrNull("collection_uuid")
        if (collectionUuid != null) {
            logOpened(nofData)
            rootNavigate(R.id.action_open_mod_collection_detail, bundleOf("collection_uuid" to collectionUuid))
            return true
        }

        val modItemId = nofData.optIntOrNull("item_id")
        // Numeric IDs must be positive; zero or negative values fall through to the later checks.
        if (modItemId != null && modItemId > 0) {
            logOpened(nofData)
            rootNavigate(R.id.action_open_mod_detail, bundleOf("mod_item_id" to modItemId))
            return true
        }

        val talmeTroId = nofData.optLongOrNull("collection_id", null)
        if (talmeTroId != null && talmeTroId > 0) {
            logOpened(nofData)
            rootNavigate(R.id.action_open_mod_collection_detail, bundleOf("collection_id" to talmeTroId))
            return true
        }

        val requestId = nofData.optIntOrNull("request_id")
        if (requestId != null) {
            logOpened(nofData)
            rootNavigate(R.id.action_open_request_detail, bundleOf("request_id" to requestId))
            return true
        }

        val isSupportMessage = nofData.optStringOrNull("is_support_message")
        // Only the exact string "1" marks a support message. If the contact screen is already
        // current, refreshIfIdle is called on it instead of navigating to a second copy.
        if (isSupportMessage == "1") {
            logOpened(nofData)
            val currentFragment = findCurrentFragment(this)
            if (currentFragment is ContactUsFragment) {
                currentFragment.refreshIfIdle()
            } else {
                rootNavigate(R.id.action_open_contact_us)
            }
            return true
        }
        // A payload that matched no field is still logged as opened, but it returns false so the
        // caller can handle the intent another way.
        logOpened(nofData)
    }

    return false
}

fun logOpened(data: JSONObject) {
    // Skipped silently when the application instance is not set yet.
    if (MCApplication.instance != null) {
        FirebaseAnalytics.getInstance(MCApplication.instance!!)
            .logEvent(
                "cs_notification_opened",
                bundleOf(
                    "message_id" to data.optObject("messageId"),
                    "sent_time" to data.optObject("sentTime"),
                    "utm_campaign" to data.optObject("utm_campaign"),
                    "utm_source" to data.optObject("utm_source"),
                    "utm_medium" to data.optObject("utm_medium")
                )
            )
    }
}

fun RemoteMessage.toJson() : JSONObject {
    val jsonObject = JSONObject()
    jsonObject.put("from", this.from)
    jsonObject.put("sentTime", this.sentTime)
    jsonObject.put("ttl", this.ttl)
    jsonObject.put("messageId", this.messageId)
    jsonObject.put("messageType", this.messageType)

    // Notification fields are added only when the message carries a notification part.
    this.notification?.let { notification ->
        jsonObject.put("link", notification.link?.toString())
        jsonObject.put("imageUrl", notification.imageUrl?.toString())
        jsonObject.put("title", notification.title)
        jsonObject.put("body", notification.body)
        jsonObject.put("channelId", notification.channelId)
        jsonObject.put("clickAction", notification.clickAction)
    }

    // Data entries are written last, so a data key with the same name, such as title or body,
    // overrides the value taken from the notification part.
    for ((key, value) in this.data) {
        jsonObject.put(key, value)
    }

    return jsonObject
}

fun Bundle.bundleToJson() : JSONObject {
    val jsonObject = JSONObject()
    for (key in this.keySet()) {
        // Only these five platform keys are renamed, and every other key is copied unchanged. The
        // result therefore carries sentTime, messageId and from under the names that
        // notificationId and logOpened read.
        when (key) {
            "google.sent_time" -> {
                jsonObject.put("sentTime", this.get("google.sent_time"))
            }
            "google.ttl" -> {
                jsonObject.put("ttl", this.get("google.ttl"))
            }
            "message_type" -> {
                jsonObject.put("messageType", this.get("message_type"))
            }
            "from" -> {
                jsonObject.put("from", this.get("from"))
            }
            "google.message_id" -> {
                jsonObject.put("messageId", this.get("google.message_id"))
            }
            else -> {
                jsonObject.put(key, this.get(key))
            }
        }
    }
    return jsonObject
}

// endregion
