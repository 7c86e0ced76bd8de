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

    @Query("SELECT * from mod_item where cat_id != 3 and cat_id != -99 order by updated desc")
    open abstract suspend fun getAllItems(): List<ModItemEntity>;

    @Query("SELECT * from mod_item where cat_id = :id order by updated desc")
    open abstract suspend fun getByCollectionId(id: Int): List<ModItemEntity>;

    /**
     * At most the first matching row is returned.
     */
    @Query("SELECT * from mod_item WHERE id = :id")
    open abstract suspend fun getById(id: Int): ModItemEntity?;

    @Query("SELECT * from mod_item WHERE uuid = :name")
    open abstract suspend fun findByName(name: String): ModItemEntity?;

    /**
     * Names containing name, ignoring ASCII case in SQLite.
     */
    @Query("SELECT * from mod_item WHERE cat_id != -99 and name like '%' || :name || '%' order by updated desc")
    open abstract suspend fun findAllByName(name: String): List<ModItemEntity>;

    /**
     * Unlike getAllItems, this also returns skins (cat_id 3); imported files (-99) stay out.
     */
    @Query("SELECT * from mod_item where cat_id != -99 order by updated desc")
    open abstract suspend fun getAll(): List<ModItemEntity>;

    @Query("UPDATE mod_item set name = :name, updated = :timestamp where uuid = :uuid")
    open abstract suspend fun updateName(uuid: String, name: String, timestamp: Long): Int;

    /**
     * Matches by uuid, so every row sharing that uuid is updated; the count says how many.
     */
    @Query("UPDATE mod_item set description = :description, updated = :timestamp where uuid = :name")
    open abstract suspend fun updateDescription(
        name: String,
        description: String?,
        timestamp: Long,
    ): Int;

    /**
     * files is the JSON text of the item-file list, written as given.
     */
    @Query("UPDATE mod_item SET files = :files, updated = :timestamp WHERE uuid = :name")
    open abstract suspend fun updateFiles(name: String, files: String?, timestamp: Long): Int;

    /**
     * Keyed by id, so a row found by id gets its uuid.
     */
    @Query("UPDATE mod_item SET uuid = :uuid, updated = :timestamp WHERE id = :id")
    open abstract suspend fun updateUuid(id: Int, uuid: String, timestamp: Long): Int;

    /**
     * Deletes by id, not by rowId or uuid.
     */
    @Query("DELETE FROM mod_item WHERE id = :id")
    open abstract suspend fun deleteById(id: Int): Int;

    @Query("DELETE FROM mod_item WHERE uuid = :key")
    open abstract suspend fun deleteByUuid(key: String): Int;

    /**
     * Matches by uuid, so every row with that uuid is changed.
     */
    @Query("UPDATE mod_item SET comment_num = :comment, liked = :liked, like_num = :likeNum, download_num = :downloadNum, updated = :updated WHERE uuid = :key")
    open abstract suspend fun updateStats(key: String, comment: Int, liked: Boolean, likeNum: Int, downloadNum: Int, updated: Long): Int;

}
