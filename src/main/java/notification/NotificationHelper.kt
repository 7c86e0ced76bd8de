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

    private val notificationManager by lazy {
        val context = MCApplication.getInstance()!!
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun getNotificationManager(): NotificationManager {
        return notificationManager
    }

    /*
    * This function generates an unique id for notification.
    * */
    fun getNotificationId(data: JSONObject): Int {
        val notificationId: Long = try {
            data.optLongOrNull("sentTime", 0L)!! + (data.optStringOrNull("from") ?: "0").toLong()
        } catch (e: Exception) {
            Math.abs((Date().time + data.hashCode()).toLong())
        }
        return Math.abs(notificationId.toInt())
    }

    fun showNotification(data: JSONObject, icon: Bitmap? = null) {

        var body : String? = data.optStringOrNull("body")

        if (body == null)
            return

        var title = data.optStringOrNull("title")

        if (title == null) {
            title = MCApplication.getInstance()?.getString(R.string.app_name)
        }

        getNotificationManager().createChannel("com.cytetra.mcpe.craftmaster.notification",
            MCApplication.getInstance()!!.getAppName() + " Notification",
            MCApplication.getInstance()!!.getString(R.string.notification_channel_description)
        )

        // Builds a notification
        val intent = Intent(
            MCApplication.getInstance()!!, MainActivity::class.java
        )
        intent.putExtra("nof_data", data.toString())
        var flag = PendingIntent.FLAG_UPDATE_CURRENT
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            flag = flag or PendingIntent.FLAG_MUTABLE
        }
        val pendingIntent = PendingIntent.getActivity(
            MCApplication.getInstance()!!,
            0,
            intent,
            flag
        )
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(MCApplication.getInstance()!!, "com.cytetra.mcpe.craftmaster.notification")
            .e(true)
            .j(title)
            .i(body)
            .h(pendingIntent)
            .v(R.drawable.ic_notification)
            .A(NotificationCompat.PRIORITY_HIGH)
            .t(0)
            .w(Settings.System.DEFAULT_NOTIFICATION_URI)
            .s(false)

        if (icon == null) {
            builder.x(
                NotificationCompat.BigTextStyle()
                    .i(title)
                    .h(body.parseAsHtml())
            )
        } else {
            builder.n(icon)
            builder.x(
                NotificationCompat.BigPictureStyle()
                    .i(icon)
                    .j(body.parseAsHtml())
            )
        }

        if (data.has("from_user_id") && data.getString("from_user_id").isNullOrBlank().not()) {
            getNotificationManager().notify(data.getString("from_user_id").hashCode(), builder.b())
        } else {
            getNotificationManager().notify(getNotificationId(data), builder.b())
        }
    }

}
