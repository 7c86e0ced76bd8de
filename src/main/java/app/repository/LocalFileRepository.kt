package app.repository

import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import java.util.Date

/**
 * Wraps LocalFileDao and sets timestamps itself, so callers pass no times. All times are
 * milliseconds since the epoch.
 */
class LocalFileRepository {

    /**
     * Resolved on first use; the !! throws NullPointerException then if no database instance
     * exists yet.
     */
    private val localFileDao: LocalFileDao by lazy {
        AppDatabase.getInstance()!!.localFileDao
    }

    /**
     * Saves a new file to the local database.
     * @param localFile The LocalFileEntity to save.
     * @return The row ID of the newly inserted file record.
     */
    suspend fun saveFile(localFile: LocalFileEntity) : Long {
        // Mutates the caller's entity: any existing creation time is overwritten with the current
        // time.
        localFile.created = Date().time
        // Any ID the caller set is discarded before the insert; use the returned row ID instead.
        localFile.fileId = 0
        return localFileDao.insertFile(localFile)
    }

    /**
     * Deletes a file record from the local database by its ID.
     * @param id The ID of the file to delete.
     * @return The number of rows affected.
     */
    suspend fun deleteFile(id: Int): Int {
        return localFileDao.deleteFile(id)
    }

    /**
     * Retrieves all file records from the local database.
     * @return A list of all LocalFileEntity objects.
     */
    suspend fun getAllFiles(): List<LocalFileEntity> {
        return localFileDao.getAllFiles()
    }

    /**
     * Updates the details of an existing file, specifically its name, path, and hash code,
     * and sets its last modification time to now.
     *
     * @param fileId The ID of the file to update.
     * @param name The (potentially new) name of the file.
     * @param newPath The new local filesystem path to the updated file.
     * @param newHashCode The new hash code of the updated file content.
     * @return The number of rows affected.
     */
    suspend fun updateFileDetails(fileId: Int, name: String, newPath: String, newHashCode: String): Int {
        // The modification time is always the current time, never a value from the caller.
        return localFileDao.updateFileDetails(fileId, name, newPath, newHashCode, Date().time)
    }

    /**
     * Renames a file record and sets its last modification time to now.
     * @param fileId The ID of the file to rename.
     * @param name The new name for the file.
     * @return The number of rows affected.
     */
    suspend fun renameFile(fileId: Int, name: String): Int {
        // Only the name and modification time change; the path and hash stay as they were.
        return localFileDao.renameFile(fileId, name, Date().time)
    }

    /**
     * Creates one instance on the first call and hands the same one back on later calls.
     */
    companion object {
        private var INSTANCE: LocalFileRepository? = null

        /**
         * Gets the singleton instance of the LocalFileRepository.
         * @return The singleton instance.
         */
        fun getInstance(): LocalFileRepository {
            return INSTANCE ?: run {
                val instance = LocalFileRepository()
                INSTANCE = instance
                instance
            }
        }
    }
}
