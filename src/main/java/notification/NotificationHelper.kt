/*
 * Posts a system notification built from a JSON payload of push-message fields. showNotification
 * reads the body and title, makes sure the channel exists, and attaches a tap intent that carries
 * the whole payload as a string under "nof_data" for the activity side to parse back. When
 * from_user_id is present, the notification ID comes from it, so messages from one sender replace
 * each other. Otherwise getNotificationId derives the ID from sentTime and from. The manager is
 * fetched lazily from the application instance on first use.
 */
package notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.text.parseAsHtml
import app.contextutil.getAppName
import app.contextutil.optLongOrNull
import app.contextutil.optStringOrNull
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.screen.MainActivity
import org.json.JSONObject
import java.util.Date

open class NotificationHelper () {

    /**
     * Resolved on first access, so the application instance must already be set by then or the !!
     * throws.
     */
    private val manager by lazy {
        val context = MCApplication.instance!!
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun getNotificationManager(): NotificationManager {
        return manager
    }

    /*
    * This function generates an unique id for notification.
    * */
    fun getNotificationId(data: JSONObject): Int {
        // Adds the numeric sentTime to the sender string parsed as a number, e.g. sentTime 1000
        // and from "5" give 1005. A non-numeric from makes toLong throw, and the fallback mixes
        // the current time with the payload's hash.
        val notificationId: Long = try {
            data.optLongOrNull("sentTime", 0L)!! + (data.optStringOrNull("from") ?: "0").toLong()
        } catch (e: Exception) {
            Math.abs((Date().time + data.hashCode()).toLong())
        }
        // toInt keeps only the low 32 bits of the long before the sign is dropped.
        return Math.abs(notificationId.toInt())
    }

    fun showNotification(data: JSONObject, icon: Bitmap? = null) {

        var body : String? = data.optStringOrNull("body")

        // A payload with no body posts nothing.
        if (body == null)
            return

        var title = data.optStringOrNull("title")

        if (title == null) {
            title = MCApplication.instance?.getString(R.string.app_name)
        }

        getNotificationManager().createChannel("com.cytetra.mcpe.craftmaster.notification",
            getAppName(MCApplication.instance!!) + " Notification",
            MCApplication.instance!!.getString(R.string.notification_channel_description)
        )

        // Builds a notification
        val intent = Intent(
            MCApplication.instance!!, MainActivity::class.java
        )
        intent.putExtra("nof_data", data.toString())
        var flag = PendingIntent.FLAG_UPDATE_CURRENT
        // FLAG_IMMUTABLE is only available from API 23, so it is added only there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            flag = flag or PendingIntent.FLAG_IMMUTABLE
        }
        // One request code per payload, so each notification keeps its own extras.
        val pendingIntent = PendingIntent.getActivity(
            MCApplication.instance!!,
            data.toString().hashCode(),
            intent,
            flag
        )
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(MCApplication.instance!!, "com.cytetra.mcpe.craftmaster.notification")
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(0)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setOnlyAlertOnce(false)

        // Without an image, the body expands as HTML-formatted long text. With one, the image is
        // shown both as the large icon and as the expanded picture, with the body as the summary.
        if (icon == null) {
            builder.setStyle(
                NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(body.parseAsHtml())
            )
        } else {
            builder.setLargeIcon(icon)
            builder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(icon)
                    .setSummaryText(body.parseAsHtml())
            )
        }

        if (data.has("from_user_id") && data.getString("from_user_id").isNullOrBlank().not()) {
            getNotificationManager().notify(data.getString("from_user_id").hashCode(), builder.build())
        } else {
            getNotificationManager().notify(getNotificationId(data), builder.build())
        }
    }

}
