/*
 * Abstract WorkManager coroutine worker that downloads a server file into a temp file while
 * running in the foreground with a progress notification. Subclasses set notificationId,
 * downloadPath and nofTitle before calling download, and supply updateProgress and
 * configureIntent. download builds the URL, calls the Api, names the temp file from the final
 * request URL, then streams the body to disk, reporting each chunk to the subclass and through
 * setForeground. On a non-200 reply it reads the server status from the error body, and status
 * 8001 triggers a version check in MainActivity. The completed notification uses notificationId +
 * 1, so it stays separate from the foreground one.
 */
package com.cytetra.mcpe.craftmaster.worker

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ItemFile
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.cytetra.mcpe.craftmaster.screen.MainActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import app.config.AppConfig
import okhttp3.ResponseBody
import app.contextutil.getAppName
import notification.createChannel
import app.norvatra.NorvaTraBuilder
import app.api.Api

abstract class DownloadItemWorker(
    context: Context,
    params: WorkerParameters,
) : AppCoroutineWorker(context, params) {

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * The progress and completed notifications both post to this channel, which init creates each
     * time a worker is constructed.
     */
    private val channelId = "com.cytetra.mcpe.craftmaster.download_item"

    private val apiClient: Api by lazy {
        Api()
    }

    var notificationId = 0

    var downloadPath: String? = null

    /**
     * Must be assigned before any notification is built, or UninitializedPropertyAccessException
     * is thrown.
     */
    lateinit var nofTitle: String

    var item: ItemFile? = null

    abstract suspend fun updateProgress(total: Int, current: Int)

    abstract fun configureIntent(intent: Intent)

    init {
        notificationManager.createChannel(
            channelId,
            "${getAppName(applicationContext)} Download Item",
            applicationContext.getString(R.string.notification_channel_download_item_description)
        )
    }

    /**
     * Removes only the completed notification (id + 1) before the base class cancels the work.
     */
    override fun cancelWork() {
        cancelNotification()
        super.cancelWork()
    }

    private fun createForegroundInfo(progress: String): ForegroundInfo {
        // From Android 14 a foreground service type must be declared, so DATA_SYNC is passed
        // there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            ForegroundInfo(
                notificationId, buildProgressNotification(progress),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        else
            ForegroundInfo(
                notificationId, buildProgressNotification(progress)
            )
    }

    fun buildProgressNotification(progress: String): Notification {
        // This PendingIntent can be used to cancel the worker
        val intent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(getId())

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(nofTitle)
            .setTicker(nofTitle)
            .setContentText(progress)
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(true)
            .addAction(R.drawable.ic_close, "Cancel", intent)
            .build()
        return notification
    }

    fun buildCompletedNotification(): Notification {
        val intent = Intent(applicationContext, MainActivity::class.java)

        // Lets the subclass add extras or flags before the intent is wrapped.
        configureIntent(intent)

        // FLAG_IMMUTABLE is only available from M. With request code 0 and UPDATE_CURRENT, a later
        // notification replaces the extras of an earlier pending intent for the same activity.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        val pendingIntent = PendingIntent.getActivity(
            applicationContext, 0, intent, flag
        )

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(nofTitle)
            .setTicker(nofTitle)
            .setContentText("Download Completed ✓")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        return notification
    }

    /**
     * Returns the tempFile if download was successful
     */
    suspend fun download(): File? {
        try {
            // Example: "files/x.addon" and "/files/x.addon" both become baseUrl +
            // "/files/x.addon". A null downloadPath throws here and the outer catch returns null.
            val path = AppConfig.baseUrl() +
                    "${if (downloadPath!!.startsWith("/")) downloadPath else "/$downloadPath"}"

            val response = apiClient.downloadFile(path)
            if (response != null && response.code() == 200) {
                // Takes the name from the URL of OkHttp's final request rather than from
                // downloadPath.
                val url = response.raw()?.request?.url.toString()
                val cacheName = File(url).let {
                    var name = it.name
                    // Example: "pack.addon" becomes "pack.mcaddon". replace acts on every "addon"
                    // in the name, so "addon_a.addon" becomes "mcaddon_a.mcaddon".
                    if (it.extension == "addon") {
                        name = name.replace("addon", "mcaddon")
                    }
                    name
                }

                val file =
                    NorvaTraBuilder.getTempFile(applicationContext, cacheName) ?: return null

                // Only a write result of 1 returns the file. An IOException during writing gives
                // -1 and therefore null.
                return when (writeResponseBodyToDisk(file, response.body()!!)) {
                    1 -> file
                    else -> null
                }

            } else {
                // Check the server status sent in the error body
                val error = response?.errorBody()?.string()
                if (!error.isNullOrBlank()) {
                    val type = object : TypeToken<ServerResponse<String>?>() {
                    }.type

                    // A body that is not a ServerResponse JSON parses to null and is ignored.
                    val serError: ServerResponse<String>? = try {
                        Gson().fromJson(error, type)
                    } catch (_: Exception) {
                        null
                    }

                    try {
                        // Status 8001 asks the running MainActivity, if its reference is still
                        // held, to check for a new app version.
                        if (serError?.status == 8001) {
                            MainActivity.getActivityRef()?.get()?.checkNewVersion()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

            }

        } catch (e: Exception) {
            // Every failure is logged and swallowed, so callers only see a null result.
            e.printStackTrace()
        }

        return null
    }


    fun cancelNotification() {
        notificationManager.cancel(notificationId + 1)
    }

    fun showCompletedNotification() {
        notificationManager.notify(notificationId + 1, buildCompletedNotification())
    }

    private suspend fun writeResponseBodyToDisk(file: File, body: ResponseBody): Int {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null

        try {
            // contentLength is -1 when the size is unknown. It is then coerced to 0 for
            // updateProgress and shows "Downloading..." instead of a percentage.
            val fileSize = body.contentLength()

            var fileSizeDownloaded: Long = 0

            val bufferSize = 4096
            val fileReader = ByteArray(bufferSize)

            inputStream = body.byteStream()

            outputStream = FileOutputStream(file)

            while (true) {
                val read = inputStream.read(fileReader)

                if (read == -1) {
                    break
                }

                outputStream.write(fileReader, 0, read)

                // The counter is a Long but is cast to Int for updateProgress.
                fileSizeDownloaded += read

                updateProgress(fileSize.coerceAtLeast(0).toInt(), fileSizeDownloaded.toInt())

                // Refreshes the foreground notification after every chunk of up to 4096 bytes.
                // Example: a fileSize of 10000 with 4096 bytes read gives 40.96, truncated to
                // "Progress 40%".
                setForeground(
                    createForegroundInfo(
                        if (fileSize > 0)
                            "Progress ${(fileSizeDownloaded.toDouble() / fileSize * 100).toInt()}%"
                        else
                            "Downloading..."
                    )
                )

            }

            outputStream.flush()

            // 1 means the whole stream was written and flushed.
            return 1
        } catch (e: IOException) {
            e.printStackTrace()
            return -1
        } finally {
            // Both streams are closed on every path. Exceptions other than IOException pass
            // through to download's catch.
            inputStream?.close()

            outputStream?.close()
        }
    }
}
