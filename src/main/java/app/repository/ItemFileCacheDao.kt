package app.repository

import com.cytetra.mcpe.craftmaster.repository.model.ItemFileCached

/**
 * Contract for cached item file records: insertion returns the new row ID, and retrieval returns
 * every record without filtering.
 */
interface ItemFileCacheDao {
    /**
     * Inserts an ItemFileCache entry into the database.
     * @param cache The ItemFileCache object to insert.
     * @return The row ID of the newly inserted cache entry.
     */
    suspend fun insertItemFileCache(cache: ItemFileCached): Long

    /**
     * Retrieves all cached item file records.
     * @return A list of ItemFileCache objects.
     */
    suspend fun getAllItemFileCaches(): List<ItemFileCached>
}
