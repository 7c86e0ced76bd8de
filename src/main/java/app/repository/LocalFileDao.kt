package app.repository

import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity

/**
 * Contract for local file records. Each update and delete returns the affected row count, so 0
 * means no record has that ID. Updates and renames both take the new modification time from the
 * caller.
 */
interface LocalFileDao {
    /**
     * Inserts a new file record into the database.
     * @param entity The LocalFileEntity to be added.
     * @return The row ID of the newly inserted item.
     */
    suspend fun insertFile(entity: LocalFileEntity): Long

    /**
     * Deletes a file record from the database by its ID.
     * @param id The ID of the file to delete.
     * @return The number of rows affected.
     */
    suspend fun deleteFile(id: Int): Int

    /**
     * Retrieves all file records from the database.
     * @return A list of all LocalFileEntity objects.
     */
    suspend fun getAllFiles(): List<LocalFileEntity>

    /**
     * Updates the details of an existing file, including its path and hash.
     * @param id The ID of the file to update.
     * @param name The new (or original) name of the file.
     * @param newPath The new local filesystem path to the updated file.
     * @param newHashCode The new hash code of the updated file.
     * @param newLastModification The new timestamp of the last modification.
     * @return The number of rows affected.
     */
    suspend fun updateFileDetails(id: Int, name: String, newPath: String, newHashCode: String, newLastModification: Long): Int

    /**
     * Renames an existing file record in the database.
     * @param id The ID of the file to rename.
     * @param newName The new name for the file.
     * @param newLastModification The new timestamp for this modification.
     * @return The number of rows affected.
     */
    suspend fun renameFile(id: Int, newName: String, newLastModification: Long): Int
}
