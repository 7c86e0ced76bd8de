/*
 * Declares suspending operations on skin item entities keyed by uuid: insert, single fetch, stats
 * update, delete and full listing.
 */
package app.repository

import com.cytetra.mcpe.craftmaster.repository.model.SkinItemEntity

interface SkinItemDao {
    suspend fun insertSkinItem(entity: SkinItemEntity): Long

    suspend fun getSkinItem(uuid: String): SkinItemEntity?

    suspend fun updateSkinItem(uuid: String, commentNum: Int, liked: Boolean, likeNum: Int, downloadNum: Int, updated: Long): Int

    suspend fun deleteSkinItem(uuid: String): Int

    suspend fun getAllSkinItems(): List<SkinItemEntity>
}
