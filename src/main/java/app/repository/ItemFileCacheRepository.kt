package app.repository

import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.repository.model.ItemFileCached

/**
 * Repository for managing operations related to the cache of item files.
 * This class acts as a mediator between the database (via ItemFileCacheDao)
 * and the rest of the application, abstracting the data access logic.
 */
class ItemFileCacheRepository {

    // Lazily initialize the DAO to ensure the database instance is only accessed when needed.
    private val itemFileCacheDao: ItemFileCacheDao by lazy {
        // Resolved on first use; the !! throws NullPointerException then if no database instance
        // exists yet.
        AppDatabase.getInstance()!!.itemFileCacheDao
    }

    /**
     * Saves a new ItemFileCache entry to the database and adds it to the
     * item list of the category repository, if one is available.
     *
     * @param modItemName The name of the mod item.
     * @param fileName The name of the item file.
     * @param fileUrl The URL of the file.
     * @param etag The ETag of the cached file.
     * @param type The type of the file, -1 if not given.
     * @return The row ID of the newly inserted entry.
     */
    suspend fun cacheItemFile(modItemName: String, fileName: String, fileUrl: String, etag: String, type: Int = -1):Long {
        // Type stays -1 when the caller passes none.
        val itemFileCached = ItemFileCached(0, modItemName, fileName, fileUrl, etag, type)
        // Skipped silently when there is no CategoryRepository instance or no item list. The entry
        // joins that in-memory list before the insert, so it stays there even if the insert
        // throws.
        CategoryRepository.getInstance()?.items?.add(itemFileCached)

        return itemFileCacheDao.insertItemFileCache(itemFileCached)
    }

    /**
     * Retrieves a list of all previously cached item files.
     *
     * @return A list of ItemFileCache objects.
     */
    suspend fun getCachedItemFiles(): List<ItemFileCached> {
        return itemFileCacheDao.getAllItemFileCaches()
    }

    companion object {
        private var INSTANCE: ItemFileCacheRepository? = null

        /**
         * Gets the singleton instance of the ItemFileCacheRepository.
         * @return The singleton instance.
         */
        fun getInstance(): ItemFileCacheRepository {
            // Creates one instance on the first call and hands the same one back on later calls.
            return INSTANCE ?: run {
                val instance = ItemFileCacheRepository()
                INSTANCE = instance
                instance
            }
        }
    }
}
