package app.repository

import com.cytetra.mcpe.craftmaster.repository.model.DataCache

/**
 * Defines the contract for accessing cached data, providing methods to
 * add new cache entries, query existing ones by key, and delete them.
 */
interface DataCacheDao {
    
    /**
     * Inserts a cache entry into the database.
     * @param cache The DataCache object to insert.
     * @return The row ID of the newly inserted cache entry.
     */
    suspend fun insertCache(cache: DataCache): Long

    /**
     * Deletes the cache entry of a specific key (the implementation runs a DELETE).
     * @param key The category key to delete.
     * @return The number of entries deleted for that key.
     */
    suspend fun countCache(key: String): Int

    /**
     * Retrieves a cache entry for a specific key.
     * @param key The category key to retrieve.
     * @return The DataCache entry, or null if no entry exists for that key.
     */
    suspend fun findCache(key: String): DataCache?

    /**
     * Retrieves the cache entries for a specific key.
     * @param key The category key to retrieve.
     * @return A list of DataCache entries.
     */
    suspend fun findAllCaches(key: String): List<DataCache>
}
