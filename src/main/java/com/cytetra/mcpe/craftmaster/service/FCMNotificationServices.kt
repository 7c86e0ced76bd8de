/*
 * Routes Firebase Cloud Messaging data messages that carry allow_in_foreground set to "1". A
 * message with a conversation_id goes to the new-message worker, a message with an image goes to
 * the image worker, and any other message is shown at once.
 */
package com.cytetra.mcpe.craftmaster.service

import app.norvatra.LogTag
import app.work.WorkEnqueuer
import com.cytetra.mcpe.craftmaster.worker.ImageNotificationWorker
import com.cytetra.mcpe.craftmaster.worker.NewMessageNotificationWorker
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import notification.NotificationHelper
import notification.toJson

class FCMNotificationServices : FirebaseMessagingService() {

    override fun onMessageReceived(ms: RemoteMessage) {
        super.onMessageReceived(ms)
        // A missing or empty data map ends handling, so no notification is shown even when the
        // message has a notification payload.
        if (ms.data.isNullOrEmpty()) {
            return
        }
        if (ms.data.containsKey("allow_in_foreground") && ms.data["allow_in_foreground"] == "1") {
            // The conversation check runs before the image check, so a message with both goes to
            // the new-message worker; the whole message is passed as JSON text.
            if (ms.data.containsKey("conversation_id")) {
                WorkEnqueuer.workNewMessageNotification(applicationContext, ms.toJson().toString())
                return
            }
            val imageUrl = ms.notification?.imageUrl?.toString()
            // The message is shown directly only when there is no notification image URL and no
            // image_url data key; either image source sends it to the worker.
            if (imageUrl.isNullOrBlank() && !ms.data.containsKey("image_url")) {
                NotificationHelper().showNotification(ms.toJson())
            } else {
                WorkEnqueuer.workImageNotification(applicationContext, ms.toJson().toString())
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogTag.log("New Token > $token")
    }
}
