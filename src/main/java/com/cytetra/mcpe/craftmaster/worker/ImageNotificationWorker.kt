/*
 * Turns the JSON string passed as "data" into a notification that carries a picture. The picture
 * at the payload's imageUrl is fetched as a bitmap, requested as a square as wide as the screen.
 * The request is cleared in finally, whether or not loading succeeded. Missing or malformed input
 * shows nothing and fails.
 */
package com.cytetra.mcpe.craftmaster.worker

import android.content.Context
import android.graphics.Bitmap
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.bumptech.glide.request.FutureTarget
import app.glide.ImageLoader
import app.norvatra.FirebaseTracker
import notification.NotificationHelper
import notification.imageUrl
import org.json.JSONObject

class ImageNotificationWorker(
    appContext: Context,
    params: WorkerParameters
) : AppCoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val strData = inputData.getString("data") ?: return Result.failure()
        val data = try {
            JSONObject(strData)
        } catch (ex: Exception) {
            FirebaseTracker.logException(ex)
            null
        } ?: return Result.failure()
        val url = data.imageUrl
        // A screen 1080 px wide gives a 1080×1080 request.
        val size: Int = applicationContext.resources
            .displayMetrics
            .widthPixels

        var future: FutureTarget<Bitmap>? = null
        val image = try {
            future = ImageLoader.with(applicationContext)
                .asBitmap()
                .load(url)
                .submit(size, size)
            // get() waits until the bitmap has loaded or the load fails.
            future?.get()
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        } finally {
            ImageLoader.with(applicationContext)
                .clear(future)
        }
        // When loading fails, the notification still appears without the icon, but the work still
        // reports failure.
        if (image == null) {
            NotificationHelper().showNotification(data)
            return Result.failure()
        }
        NotificationHelper().showNotification(data, icon = image)
        return Result.success()
    }
}
