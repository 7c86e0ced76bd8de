package app.repository

import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel

/**
 * Contract for mod collections. Every field update takes updatedAt and syncStatus, so the caller
 * chooses both the timestamp and the resulting sync state. renameCollection takes only
 * updatedAt and keeps the existing sync status. updateCollectionFavorite accepts a null favorite
 * value. getCollectionById and getCollectionSnapshot share the same signature and contract, each
 * returning null when no collection has the ID. Item lists passed to updateCollectionItems are
 * whole replacements, not additions.
 */
interface TalmeTroDao {
    /**
     * Inserts a new mod collection into the database.
     * @param collection The collection to insert.
     */
    suspend fun insertCollection(collection: TalmeTroEntity): Long

    /**
     * Updates the name of a specific mod collection given its ID.
     * @param id The ID of the collection to rename.
     * @param newName The new name for the collection.
     */
    suspend fun updateCollectionName(id: Long, newName: String, updatedAt: Long, syncStatus: Int): Int


    /**
     * Deletes a mod collection from the database given its ID.
     * @param id The ID of the collection to delete.
     */
    suspend fun deleteCollection(id: Long)

    /**
     * Retrieves all mod collections from the database.
     * @return A list of all mod collections.
     */
    suspend fun getAllCollections(): List<TalmeTroEntity>

    /**
     * Retrieves a specific mod collection by its ID.
     * @param id The ID of the collection to retrieve.
     * @return The TalmeTroEntity if found, otherwise null.
     */
    suspend fun getCollectionById(id: Long): TalmeTroEntity?

    /**
     * Finds a mod collection by its name.
     * @param name The name of the collection to find.
     * @return The TalmeTroEntity if found, otherwise null.
     */
    suspend fun findCollectionByName(name: String): TalmeTroEntity?

    /**
     * Retrieves a mod collection by its ID.
     * @param id The ID of the collection to retrieve.
     * @return The TalmeTroEntity if found, otherwise null.
     */
    suspend fun getCollectionSnapshot(id: Long): TalmeTroEntity?

    /**
     * Updates the description of a specific mod collection.
     * @param id The ID of the collection to update.
     * @param newDescription The new description.
     */
    suspend fun updateCollectionDescription(id: Long, newDescription: String?, updatedAt: Long, syncStatus: Int): Int

    /**
     * Updates the icon of a specific mod collection.
     * @param id The ID of the collection to update.
     * @param newIcon The URL of the new icon.
     */
    suspend fun updateCollectionIcon(id: Long, newIcon: String, updatedAt: Long, syncStatus: Int): Int

    /**
     * Updates the favorite status of a specific mod collection.
     * @param id The ID of the collection to update.
     * @param isFavorite The new favorite status.
     */
    suspend fun updateCollectionFavorite(id: Long, isFavorite: Boolean?, updatedAt: Long, syncStatus: Int): Int

    /**
     * Updates the list of mod items in a specific mod collection.
     * @param id The ID of the collection to update.
     * @param newModItems The new list of mod items.
     */
    suspend fun updateCollectionItems(id: Long, newModItems: List<ModItemModel>, updatedAt: Long, syncStatus: Int): Int

    /**
     * Updates the tags of a specific mod collection.
     * @param id The ID of the collection to update.
     * @param newTags The new tags.
     */
    suspend fun updateCollectionTags(id: Long, newTags: String?, updatedAt: Long, syncStatus: Int): Int

    /**
     * Sets the uuid of a specific mod collection without changing its sync status.
     * @param id The ID of the collection to update.
     * @param value The new uuid.
     */
    suspend fun renameCollection(id: Long, value: String, updatedAt: Long): Int
}
