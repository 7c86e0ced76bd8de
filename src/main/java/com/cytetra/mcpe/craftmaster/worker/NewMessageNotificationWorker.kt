/*
 * Turns a chat message payload into an inbox-style notification, one notification per
 * conversation. Each conversation's recent messages and its notification id are kept as JSON in
 * DataCacheRepository under "conversation_<id>". doWork reads that entry and adds the message
 * lines. It then writes the entry back with the new message first and posts under the stored id,
 * so the new notification replaces the old one. While the contact screen is showing, the
 * notification is cancelled and nothing is cached. Missing or malformed fields fail the work.
 */
package com.cytetra.mcpe.craftmaster.worker

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.contextutil.findCurrentFragment
import app.contextutil.getAppName
import app.contextutil.optIntOrNull
import app.contextutil.optStringOrNull
import app.repository.DataCacheRepository
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.screen.MainActivity
import com.cytetra.mcpe.craftmaster.screen.contact.ContactUsFragment
import notification.createChannel
import notification.notificationId
import org.json.JSONArray
import org.json.JSONObject

class NewMessageNotificationWorker(context: Context, parameters: WorkerParameters) :
    AppCoroutineWorker(context, parameters) {

    private val notificationManager: NotificationManager
            by lazy { applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    override suspend fun doWork(): Result {
        val strData = inputData.getString("data") ?: return Result.failure()
        val data = try {
            JSONObject(strData)
        } catch (ex: Exception) {
            FirebaseTracker.logException(ex)
            null
        } ?: return Result.failure()

        val conversationKey = data.optStringOrNull("conversation_id") ?: return Result.failure()
        val message = data.optStringOrNull("message") ?: return Result.failure()
        val sender = data.optStringOrNull("sender") ?: return Result.failure()
        val key = "conversation_$conversationKey"

        val cachedData = getDataCached(key)
        // A cached id keeps every later message of the conversation on the same notification, and
        // only the first message takes its id from the payload.
        val notId = cachedData?.optIntOrNull("notification_id") ?: data.notificationId()
        // This check runs before caching, so messages that arrive while the contact screen is open
        // are not stored.
        if (cancelIfContactVisible(notId)) {
            return Result.success()
        }
        val dataToCache = cachedData ?: JSONObject().put("conversation_id", conversationKey)

        val messages: JSONArray = if (dataToCache.has("messages")) {
            dataToCache.getJSONArray("messages") ?: JSONArray()
        } else JSONArray()

        val inboxStyle = NotificationCompat.InboxStyle()
        // This has to run before cacheMessages, which changes messages in place. The other way
        // round, the new message would be shown twice.
        addMessageLines(inboxStyle, message, messages)

        cacheMessages(key, dataToCache, messages, message, notId)
        // The count now includes the new message. With 5 old cached messages, the length is 6 and
        // 4 lines are shown, so the title reads "+2 more". With 3 old messages, the length is 4
        // and no title is set.
        if (messages.length() > 4) {
            inboxStyle.setBigContentTitle("+${messages.length() - 4} more")
        }
        inboxStyle.setSummaryText(sender)
        val builder = createNotificationBuilder(sender, strData, message)
        builder.setStyle(inboxStyle)
        notificationManager.notify(notId, builder.build())
        return Result.success()
    }

    // Shows the new message followed by at most three cached ones
    private fun addMessageLines(style: NotificationCompat.InboxStyle, message: String, messages: JSONArray?){
        style.addLine(message)
        if(messages == null){
            return
        }
        // With nothing cached, only the new message line is shown.
        for (i in 0 until messages.length().coerceAtMost(3)) {
            style.addLine(messages.getString(i))
        }
    }

    private fun createNotificationBuilder(
        senderName: String,
        payload: String,
        message: String
    ): NotificationCompat.Builder {
        val channelID = "com.cytetra.mcpe.craftmaster.notification"
        notificationManager.createChannel(
            channelID,
            "${getAppName(MCApplication.instance!!)} Notification",
            MCApplication.instance!!.getString(R.string.notification_channel_description)
        )

        val notificationBuilder = NotificationCompat.Builder(MCApplication.instance!!, channelID)
        val intent = Intent(MCApplication.instance!!, MainActivity::class.java)
        intent.putExtra("nof_data", payload)
        // One request code per payload, so a tap opens the message it shows, not an earlier one.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Apps targeting Android 12 and later must set a mutability flag. Before M,
            // FLAG_IMMUTABLE did not exist.
            PendingIntent.getActivity(MCApplication.instance!!, payload.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(MCApplication.instance!!, payload.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        // With setOnlyAlertOnce(false), every replacement of the same id sounds and alerts again.
        notificationBuilder
            .setAutoCancel(true)
            .setContentTitle(senderName)
            .setContentText(message)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setOnlyAlertOnce(false)
        return notificationBuilder

    }

    private suspend fun cacheMessages(
        key: String,
        dataToCache: JSONObject,
        messages: JSONArray,
        message: String,
        notId: Int
    ) {
        // The stored entries move up one slot, so the newest message stands first.
        for (i in messages.length() downTo 1) messages.put(i, messages.get(i - 1))
        // The shift leaves a copy of the old first entry in slot 0, and the new message overwrites
        // it. For example, [b, a] becomes [b, b, a], then [new, b, a].
        messages.put(0, message)
        dataToCache.put("messages", messages)
        dataToCache.put("notification_id", notId)
        DataCacheRepository.getInstance()!!.setValue(key, dataToCache.toString())
    }

    /**
     * Returns null when the entry is blank or not valid JSON, so an unreadable entry starts the
     * conversation over with a fresh cache.
     */
    private suspend fun getDataCached(key: String): JSONObject? {
        val txt = DataCacheRepository.getInstance()!!.getValue(key)
        if (txt.isNullOrBlank()) {
            return null
        }
        return try {
            JSONObject(txt)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Returns false when MainActivity has no live instance or another fragment is on screen. When
     * the contact fragment is showing, it cancels any notification already posted under this id
     * and returns true.
     */
    private fun cancelIfContactVisible(id: Int?): Boolean {
        val activity = MainActivity.getActivityRef()?.get() ?: return false
        val fragment = findCurrentFragment(activity)
        if (fragment !is ContactUsFragment) {
            return false
        }
        if (id != null)
            notificationManager.cancel(id)
        return true
    }

}
