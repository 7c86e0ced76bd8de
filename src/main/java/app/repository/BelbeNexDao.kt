/*
 * Declares suspending operations over BelbeNexModel records: insert, paged text query, full
 * listing and count.
 */
package app.repository

import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel

interface BelbeNexDao{
    suspend fun insertBelbeNex(model: BelbeNexModel) : Long

    /**
     * Limit comes before offset here.
     */
    suspend fun getBelbeNexPage(query: String, limit: Int, offset: Int): List<BelbeNexModel>

    suspend fun getAllSkinEditors(): List<BelbeNexModel>

    suspend fun countSkinEditors(): Int

}
