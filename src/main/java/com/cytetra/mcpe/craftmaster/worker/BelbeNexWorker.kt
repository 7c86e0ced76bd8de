/*
 * Turns each skin editor's asset into a PNG file on disk while running as a foreground worker.
 * doWork gets the skin editor list from BelbeNexRepository and passes each asset's bytes, with the
 * app's signature hash, through PayloadSigner.signPayload. It decodes the result as a bitmap and
 * writes it to a "dec/" path from NorvaTraBuilder.getSkinFile. After each write,
 * createForegroundInfo builds a notification showing the count so far, which setForeground posts.
 * Existing files are left alone, so a rerun writes only the missing ones.
 */
package com.cytetra.mcpe.craftmaster.worker

import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.Settings
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.contextutil.getSignatureHash
import app.repository.BelbeNexRepository
import app.norvatra.PayloadSigner
import app.norvatra.NorvaTraBuilder
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R
import androidx.core.app.NotificationCompat
import java.io.FileOutputStream
import notification.createChannel

class BelbeNexWorker(
    context: Context, parameters: WorkerParameters
) : AppCoroutineWorker(context, parameters) {


    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    companion object {
        /**
         * Serves as the channel id, name and description, and as the channel the progress
         * notification posts to.
         */
        const val notificationChannel = "skin"
    }

    override suspend fun doWork(): Result {

        // Creates the channel before any setForeground call, so the foreground notification has a
        // channel to post to.
        notificationManager.createChannel(
            notificationChannel,
            notificationChannel, notificationChannel
        )

        // The !! throws when the repository instance or the list is null, and that exception
        // leaves doWork instead of a Result.
        val skinEditors = BelbeNexRepository.getInstance()?.getAllSkinEditors()!!

        var i = 0

        // Computed once and reused for every asset; a null hash fails at the first asset through
        // the !! below.
        val signature = getSignatureHash(applicationContext)

        for (model in skinEditors) {

            val inputStream = applicationContext.resources.assets.open(model.file)

            val data = inputStream.readBytes()

            val encrypted =
                PayloadSigner.signPayload(signature!!, data)

            val options = BitmapFactory.Options().apply {
                inScaled = false
            }

            // Gives null when the bytes are not a decodable image; bitmap!! then throws, the outer
            // catch logs it and that asset is skipped.
            val bitmap = BitmapFactory.decodeByteArray(
                encrypted,
                0,
                encrypted.size,
                options
            )

            inputStream.close()

            val extractFile = NorvaTraBuilder.getSkinFile(applicationContext, "dec/" + model.file)!!

            // Skins already written to disk are skipped and not counted
            if (!extractFile.exists()) {

                extractFile.parentFile.mkdirs()

                try {

                    val fos = FileOutputStream(extractFile)
                    // On any failure the partly written file is deleted, so the existence check
                    // does not treat it as done on a later run.
                    try {
                        // check turns a false return from compress into an IllegalStateException,
                        // so it takes the same cleanup path as a thrown error.
                        check(bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fos))
                        fos.flush()
                        fos.close()
                    } catch (e: Exception) {
                        runCatching { fos.close() }
                        extractFile.delete()
                        throw e
                    }
                    bitmap.recycle()

                    // i counts the files handled before this one, so the first notification shows
                    // 0.
                    val foregroundInfo = createForegroundInfo(i)
                    setForeground(foregroundInfo)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    bitmap.recycle()
                } catch (e: Exception) {
                }

                // Counts every asset that was missing on disk, including ones whose write failed.
                i++

            }

        }

        return Result.success()
    }

    fun createForegroundInfo(progress: Int): ForegroundInfo {

        // Tapping the notification or its Cancel action cancels this work by its id.
        val intent = WorkManager.getInstance(applicationContext).createCancelPendingIntent(id)

        val notification =
            NotificationCompat.Builder(MCApplication.instance!!, notificationChannel)
                .setAutoCancel(true)
                .setContentTitle("SKIN")
                .setContentText("SKIN-- | $progress")
                .setContentIntent(intent)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(1)
                .setVisibility(1)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .addAction(R.drawable.ic_close, "Cancel", intent)
                .setOnlyAlertOnce(false)
                .setOngoing(true)

        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            // id.hashCode() gives one notification id per work request, so each setForeground call
            // updates the same notification.
            ForegroundInfo(id.hashCode(), notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        }else{
            ForegroundInfo(id.hashCode(), notification.build())
        }
    }


}
