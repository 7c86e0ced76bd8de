/*
 * Exposes BelbeNex queries through a DAO fetched lazily from the AppDatabase singleton on first
 * use, with one shared repository created on first getInstance call.
 */
package app.repository

import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase

class BelbeNexRepository {

    private val daoLazy = lazy {
        AppDatabase.getInstance()!!.belbeNexDao
    }

    /**
     * Callers pass offset then limit; the call reorders them to the DAO's limit, offset order.
     */
    suspend fun getSkinEditors(query: String, offset: Int, limit: Int) =
        getDao().getBelbeNexPage(query, limit, offset)

    suspend fun getAllSkinEditors() = getDao().getAllSkinEditors()


    fun getDao() = daoLazy.value

    companion object {

        private var instance: BelbeNexRepository? = null


        fun getInstance(): BelbeNexRepository {
            return instance ?: BelbeNexRepository().also {
                instance = it
            }
        }
    }
}
