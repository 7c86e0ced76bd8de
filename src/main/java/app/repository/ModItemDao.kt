package app.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity

@Dao
interface ModItemDao {
    /**
     * A row whose key clashes with an existing one replaces it; the returned value is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    open abstract suspend fun insert(item: ModItemEntity): Long;

    @Query("SELECT * FROM mc_mods WHERE cache_id IS NOT NULL ORDER BY created_at DESC")
    open abstract suspend fun getAllItems(): List<ModItemEntity>;

    @Query("SELECT * FROM mc_mods WHERE mc_collection_id = :id AND cache_id IS NOT NULL ORDER BY mc_id DESC")
    open abstract suspend fun getByCollectionId(id: Int): List<ModItemEntity>;

    /**
     * LIMIT 0, 1 is offset 0, count 1, so at most the first matching row is returned.
     */
    @Query("SELECT * FROM mc_mods WHERE cache_id = :id AND cache_id IS NOT NULL LIMIT 0, 1")
    open abstract suspend fun getById(id: Int): ModItemEntity?;

    @Query("SELECT * FROM mc_mods WHERE slug = :name AND cache_id IS NOT NULL LIMIT 0, 1")
    open abstract suspend fun findByName(name: String): ModItemEntity?;

    /**
     * The caller supplies any % wildcards; without them the match acts as equality, ignoring ASCII
     * case in SQLite.
     */
    @Query("SELECT * FROM mc_mods WHERE slug like :name AND cache_id IS NOT NULL ORDER BY mc_id DESC")
    open abstract suspend fun findAllByName(name: String): List<ModItemEntity>;

    /**
     * Unlike the other reads, this also returns rows whose cache_id is null.
     */
    @Query("SELECT * FROM mc_mods ORDER BY mc_id DESC")
    open abstract suspend fun getAll(): List<ModItemEntity>;

    @Query("UPDATE mc_mods SET name = :name, updated_at = :timestamp WHERE cache_id = :id AND cache_id IS NOT NULL")
    open abstract suspend fun updateName(id: Int, name: String, timestamp: Long): Int;

    /**
     * Matches by slug, so every row sharing that slug is updated; the count says how many.
     */
    @Query("UPDATE mc_mods SET description = :description, updated_at = :timestamp WHERE slug = :name AND cache_id IS NOT NULL")
    open abstract suspend fun updateDescription(
        name: String,
        description: String,
        timestamp: Long,
    ): Int;

    /**
     * A row whose icon is still null is left unchanged and the count is 0.
     */
    @Query("UPDATE mc_mods SET icon = :icon, updated_at = :timestamp WHERE slug = :name AND icon IS NOT NULL")
    open abstract suspend fun updateImage(name: String, icon: String, timestamp: Long): Int;

    /**
     * Same rule for url: a null url is never filled in here.
     */
    @Query("UPDATE mc_mods SET url = :url, updated_at = :timestamp WHERE slug = :name AND url IS NOT NULL")
    open abstract suspend fun updateUrl(name: String, url: String, timestamp: Long): Int;

    /**
     * Deletes by mc_id, not by cache_id or slug.
     */
    @Query("DELETE FROM mc_mods WHERE mc_id = :id")
    open abstract suspend fun deleteById(id: Int): Int;

    @Query("DELETE FROM mc_mods WHERE slug = :key")
    open abstract suspend fun deleteByKey(key: String): Int;

    /**
     * Matches by slug whatever the cache_id, so every row with that slug is changed.
     */
    @Query("UPDATE mc_mods SET mc_collection_id = :collectionId, selected = :selected, position = :position, updated_at = :timestamp, updated_locally = :state WHERE slug = :key")
    open abstract suspend fun update(key: String, collectionId: Int, selected: Boolean, position: Int, state: Int, timestamp: Long): Int;

}
