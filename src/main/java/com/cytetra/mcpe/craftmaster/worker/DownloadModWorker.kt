/*
 * Downloads one file of a mod item named in the WorkManager input, turns it into a file in the
 * app's external storage, and records it in the item-file cache. doWork calls prepareData first,
 * which looks up the item by uuid and picks the file whose path matches the requested one. It also
 * sets the inherited downloadPath, item, notificationId and title that download(), the
 * notifications and updateProgress rely on. Zip downloads are unpacked into a temp folder and
 * repacked as .mcpack or .mcworld, other downloads are copied as they are, and png results are
 * also exported.
 */
package com.cytetra.mcpe.craftmaster.worker

import android.content.Context
import android.content.Intent
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import app.repository.ItemFileCacheRepository
import app.repository.ModItemRepository
import app.norvatra.NorvaTraBuilder
import java.io.File

class DownloadModWorker(context: Context, parameters: WorkerParameters) :
    DownloadItemWorker(context, parameters) {

    /**
     * Set by prepareData and read with !! afterwards, so configureIntent and updateProgress need
     * prepareData to have returned true.
     */
    private var modItemModel: ModItemModel? = null

    private suspend fun prepareData(): Boolean {
        val itemUuid = inputData.getString("mod_item_uuid")
        // Stored on the inherited field so that download() and the progress data see the requested
        // path.
        downloadPath = inputData.getString("mod_item_file_path")

        modItemModel = ModItemRepository.getInstance()?.getModItem(-1, itemUuid)

        val downloadPath = this.downloadPath

        if (downloadPath.isNullOrBlank()) return false

        val item = modItemModel ?: return false

        if ((item.files ?: return false).isEmpty()) return false

        // The requested path must exactly equal the path of one of the item's files; otherwise
        // nothing is downloaded.
        val modFile = item.files!!.firstOrNull { it.path == downloadPath } ?: return false

        this.item = modFile

        // The id is derived from item name plus path, so each item/file pair gets its own
        // notification; for example, a sum of -42 becomes 42 below.
        notificationId = item.name.hashCode() + downloadPath.hashCode()

        if (notificationId < 0) {
            notificationId = -1 * notificationId
        }

        nofTitle = "Downloading "
        nofTitle = nofTitle + if (modFile.name.isBlank()) item.name else "${modFile.name} - ${item.name}"

        return true
    }

    override suspend fun doWork(): Result {
        // Bad or missing input ends as success, so WorkManager does not retry a request that
        // cannot work.
        if (!prepareData()) {
            return Result.success()
        }


        val file = download() ?: run {
            cancelNotification()
            return Result.failure()
        }

        val modPath: File?

        if (file.extension.endsWith("zip")) {
            // For example, "pack.zip" gives the folder and output base name "pack".
            val tempDirName = file.name.replace(".zip", "")
            val tempDir = NorvaTraBuilder.getTempDir(
                applicationContext,
                tempDirName
            ) ?: return Result.failure()

            NorvaTraBuilder.unzip(file, tempDir)

            // Category 7 is written as .mcpack, and every other category as .mcworld.
            modPath = if (modItemModel!!.catId == 7) NorvaTraBuilder.getExternalFile(
                applicationContext,
                "$tempDirName.mcpack"
            )
            else NorvaTraBuilder.getExternalFile(applicationContext, "$tempDirName.mcworld")

            if (modPath == null) {
                tempDir.deleteRecursively()
                return Result.success()
            }

            val files = tempDir!!.listFiles()!!


            // An archive holding a single folder is packed from that folder's contents
            @Suppress("LiftReturnOrAssignment")
            if (files.size <= 2) {
                // With at most two entries and at least one folder, the first folder's contents
                // become the archive root instead of the folder itself.
                if (files.count { it.isDirectory } > 0) {
                    NorvaTraBuilder.zipPaths(
                        files.first { it.isDirectory }.listFiles()!!.map { it.toString() },
                        modPath.toString()
                    )
                } else {
                    NorvaTraBuilder.zipPaths(
                        files.map { it.toString() },
                        modPath.toString()
                    )
                }
            } else {
                NorvaTraBuilder.zipPaths(
                    files.map { it.toString() },
                    modPath.toString()
                )
            }

            tempDir.deleteRecursively()
            file.delete()
        } else {
            // A non-zip download keeps its own name; the copy overwrites any existing file.
            modPath = NorvaTraBuilder.getExternalFile(applicationContext, file.name) ?: return Result.success()
            file.copyTo(modPath, true)
            file.delete()
        }

        // A png result needs a further export step, and a failed export cancels the notification
        // and fails the work.
        if (modPath!!.extension == "png") {
            val isSuccess = NorvaTraBuilder.exportModItem(applicationContext, modItemModel!!, modPath.name)

            if (!isSuccess) {
                cancelNotification()
                return Result.failure()
            }
        }

        // Records which saved file belongs to this item and file, keyed by item uuid, file name
        // and path.
        ItemFileCacheRepository.getInstance()!!.cacheItemFile(modItemModel!!.uuid!!, item!!.name, item!!.path, modPath.name)

        showCompletedNotification()

        return Result.success()
    }

    override fun configureIntent(contentIntent: Intent) {
        contentIntent.putExtra("mod_item_uuid", modItemModel!!.uuid)
    }

    override suspend fun updateProgress(fileSize: Int, progress: Int) {
        val data = workDataOf(
            "mod_item_uuid" to modItemModel!!.uuid,
            "mod_item_file_path" to downloadPath,
            "file_size" to fileSize,
            "progress" to progress
        )

        setProgress(data)
    }
}
