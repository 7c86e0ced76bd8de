/*
 * Stores skin items in the local database through a lazily fetched DAO, inserting new items or
 * refreshing the counters of ones already saved, and reads them back as data models flagged
 * bookmarked. Callers share one repository through getInstance, and addSkinItems passes each list
 * element through addSkinItem in order.
 */
package app.repository

import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.toDataModel
import com.cytetra.mcpe.craftmaster.repository.model.toEntityModel
import java.util.Date

class SkinItemRepository {

    /**
     * Resolved on first use, so the database must already be set up before any repository call;
     * the !! throws if AppDatabase.getInstance returns null.
     */
    private val dao: SkinItemDao by lazy {
        AppDatabase.getInstance()!!.skinItemDao
    }

    suspend fun addSkinItem(skinItem: SkinItemModel): String? {
        // For an existing row only the comment count, liked flag, like count, download count and a
        // fresh timestamp are written; other fields of skinItem are ignored and the stored uuid is
        // returned.
        val existingSkinItem = dao.getSkinItem(skinItem.uuid)
        if (existingSkinItem != null) {
            existingSkinItem.updated = Date().time
            dao.updateSkinItem(
                skinItem.uuid,
                skinItem.commentNum,
                skinItem.liked,
                skinItem.likeNum,
                skinItem.downloadNum,
                existingSkinItem.updated
            )
            return existingSkinItem.uuid
        } else {
            val addingSkinItem = skinItem.toEntityModel()
            // A null conversion inserts nothing and returns null to the caller.
            if (addingSkinItem != null){
                addingSkinItem.updated = Date().time
                dao.insertSkinItem(addingSkinItem)
                return addingSkinItem.uuid
            } else {
                return null
            }
        }
    }

    suspend fun addSkinItems(skinItemList: List<SkinItemModel>) {
        for (skinItem in skinItemList) {
            addSkinItem(skinItem)
        }
    }

    suspend fun countSkinItems(uuid: String) : Int {
        return dao.deleteSkinItem(uuid)
    }

    suspend fun getAllSkinItems(): List<SkinItemModel> {
        return dao.getAllSkinItems().map {
            // A row that converts to null throws here.
            val model = it.toDataModel()!!
            model.bookmarked = true
            model
        }
    }

    suspend fun getSkinItem(uuid: String): SkinItemModel? {
        return dao.getSkinItem(uuid)?.toDataModel()?.apply {
            bookmarked = true
        }
    }

    companion object {

        private var instance: SkinItemRepository? = null

        fun getInstance(): SkinItemRepository {
            val repository = instance ?: SkinItemRepository()
            setInstance(repository)
            return repository
        }

        private fun setInstance(repository: SkinItemRepository?) {
            this.instance = repository
        }
    }


}
