/*
 * Builds WorkManager requests for mod and skin downloads, a one-time skin-editor preparation, and
 * two kinds of push notification. The download and preparation jobs are unique work under KEEP, so
 * a request is dropped while unfinished work with the same name exists. The cancel methods rebuild
 * those names, so they need the same uuid and filePath that were used to enqueue. The notification
 * jobs pass the raw message string to their worker under the key "data".
 */
package app.work

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.Operation
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.cytetra.mcpe.craftmaster.worker.DownloadModWorker
import com.cytetra.mcpe.craftmaster.worker.DownloadSkinWorker
import com.cytetra.mcpe.craftmaster.worker.ImageNotificationWorker
import com.cytetra.mcpe.craftmaster.worker.NewMessageNotificationWorker
import com.cytetra.mcpe.craftmaster.worker.PrepareBelbeNexWorker

object WorkEnqueuer {

    fun cancelModDownload(workManager: WorkManager, modUUID: String, filePath: String) {
        workManager.cancelUniqueWork(modWorkName(modUUID, filePath))
    }

    fun cancelSkinDownload(workManager: WorkManager, uuid: String, filePath: String) {
        workManager.cancelUniqueWork(skinWorkName(uuid, filePath))
    }

    /**
     * Joins the uuid with the path's String.hashCode, so uuid "a" and path "x" give "a_120".
     */
    fun modWorkName(modUUID: String, filePath: String) = "${modUUID}_${filePath.hashCode()}"

    /**
     * The "skin_" prefix keeps skin names apart from mod names, even when the uuid and path are
     * the same.
     */
    fun skinWorkName(skinUUID: String, filePath: String) = "skin_${skinUUID}_${filePath.hashCode()}"

    /**
     * The whole path is embedded here rather than its hash, and a null argument becomes the text
     * "null" through the string template.
     */
    fun downloadModItemName(uuid: String?, filePath: String?): String {
        return "download_mod_item_${uuid}_${filePath}"
    }

    fun enqueueModDownload(workManager: WorkManager, modUUID: String, filePath: String) {
        // Tagging with the uuid lets all download work for one mod be looked up or cancelled by
        // tag, whatever the file path.
        val workRequest = OneTimeWorkRequestBuilder<DownloadModWorker>()
            .setInputData(
                Data.Builder()
                    .putString("mod_item_uuid", modUUID)
                    .putString("mod_item_file_path", filePath)
                    .build()
            )
            .addTag(modUUID)
            .build()
        // Under KEEP, a second request for the same uuid and path is ignored while the first is
        // still queued or running.
        workManager
            .beginUniqueWork(
                modWorkName(modUUID, filePath),
                ExistingWorkPolicy.KEEP,
                workRequest
            )
            .enqueue()
    }

    /**
     * Returns the Operation, unlike the mod variant, so callers can observe whether the enqueue
     * succeeded.
     */
    fun enqueueSkinDownload(workManager: WorkManager, uuid: String, filePath: String): Operation {
        val workRequest = OneTimeWorkRequestBuilder<DownloadSkinWorker>()
            .setInputData(
                Data.Builder()
                    .putString("skin_item_uuid", uuid)
                    .putString("skin_item_file_path", filePath)
                    .build()
            )
            .addTag(uuid)
            .build()
        return workManager
            .beginUniqueWork(
                skinWorkName(uuid, filePath),
                ExistingWorkPolicy.KEEP,
                workRequest
            )
            .enqueue()
    }

    /**
     * The name and tag are fixed, so at most one preparation job is unfinished at any time.
     */
    fun enqueuePrepareBelbeNex(workManager: WorkManager) {
        val workRequest = OneTimeWorkRequestBuilder<PrepareBelbeNexWorker>()
            .addTag("prepare_skin_editor_model")
            .build()
        workManager
            .beginUniqueWork(
                "prepare_skin_editor_model",
                ExistingWorkPolicy.KEEP,
                workRequest
            )
            .enqueue()
    }

    /** Shows a pushed message with its picture ([data] is the message as JSON). */
    fun workImageNotification(context: Context, data: String) {
        val workRequest = OneTimeWorkRequestBuilder<ImageNotificationWorker>()
            .setInputData(Data.Builder().putString("data", data).build())
            .build()
        // Plain enqueue without a unique name, so each pushed message gets its own independent
        // run.
        WorkManager.getInstance(context).enqueue(workRequest)
    }

    /**
     * Adds a pushed chat message to its conversation's notification. One after the other, so no
     * run overwrites the history another one has just stored.
     */
    fun workNewMessageNotification(context: Context, data: String) {
        val workRequest = OneTimeWorkRequestBuilder<NewMessageNotificationWorker>()
            .setInputData(Data.Builder().putString("data", data).build())
            .build()
        // APPEND_OR_REPLACE queues this run after any unfinished one with the same name. If the
        // previous run failed or was cancelled, it starts a fresh chain instead of inheriting the
        // failure.
        WorkManager.getInstance(context)
            .beginUniqueWork("new_message_notification", ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest)
            .enqueue()
    }
}
