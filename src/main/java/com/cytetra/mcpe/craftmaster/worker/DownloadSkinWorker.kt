/*
 * Downloads one file of a skin item named in the WorkManager input and stores it in external
 * storage. prepareData resolves the item and the file with the matching path first. It sets the
 * inherited fields that download(), the notifications and the progress updates use. The download
 * is then copied under its own name, a png is also exported, and the result is recorded in the
 * item-file cache.
 */
package com.cytetra.mcpe.craftmaster.worker

import android.content.Context
import android.content.Intent
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.files
import app.repository.ItemFileCacheRepository
import app.repository.SkinItemRepository
import app.norvatra.NorvaTraBuilder

class DownloadSkinWorker(context: Context, parameters: WorkerParameters) :
    DownloadItemWorker(context, parameters) {

    private var skinItemModel: SkinItemModel? = null

    private suspend fun prepareData(): Boolean {
        val itemUuid = inputData.getString("skin_item_uuid")
        downloadPath = inputData.getString("skin_item_file_path")

        // A missing uuid is passed as an empty string rather than skipping the lookup.
        skinItemModel = SkinItemRepository.getInstance()?.getSkinItem(itemUuid ?: "")

        val downloadPath = this.downloadPath

        if (downloadPath.isNullOrBlank()) return false

        val item = skinItemModel ?: return false

        val files = item.files() ?: return false

        if (files.isEmpty()) return false

        // Only a file whose path equals the requested path is downloaded.
        val skinFile = files.firstOrNull { it.path == downloadPath } ?: return false

        this.item = skinFile

        // For example, a hash sum of -7 is flipped to a notification id of 7.
        notificationId = item.name.hashCode() + downloadPath.hashCode()

        if (notificationId < 0) {
            notificationId = -1 * notificationId
        }

        nofTitle = "Downloading "
        nofTitle = nofTitle + if (skinFile.name.isBlank()) item.name else "${skinFile.name} - ${item.name}"

        return true
    }

    override suspend fun doWork(): Result {
        // Invalid input returns success so that the work is not retried.
        if (!prepareData()) {
            return Result.success()
        }


        val file = download() ?: run {
            cancelNotification()
            return Result.failure()
        }

        val skinPath = NorvaTraBuilder.getExternalFile(applicationContext, file.name)

        // Without a destination the downloaded temp file is left in place and the work still
        // succeeds.
        if (skinPath == null) return Result.success()

        file.copyTo(skinPath, true)
        file.delete()

        if (skinPath.extension == "png") {
            val isSuccess = NorvaTraBuilder.exportSkinItem(
                applicationContext,
                skinItemModel!!,
                skinPath.name
            )

            if (!isSuccess) {
                cancelNotification()
                return Result.failure()
            }
        }

        // Unlike the mod cache call, this one passes the extra argument 3.
        ItemFileCacheRepository.getInstance()!!.cacheItemFile(skinItemModel!!.uuid, item!!.name, item!!.path, skinPath.name, 3)

        showCompletedNotification()

        return Result.success()
    }

    override fun configureIntent(contentIntent: Intent) {
        contentIntent.putExtra("skin_item_uuid", skinItemModel!!.uuid)
    }

    override suspend fun updateProgress(fileSize: Int, progress: Int) {
        // The progress data repeats the input keys so that observers can match the progress to
        // their request.
        val data = workDataOf(
            "skin_item_uuid" to skinItemModel!!.uuid,
            "skin_item_file_path" to downloadPath,
            "file_size" to fileSize,
            "progress" to progress
        )

        setProgress(data)
    }
}
