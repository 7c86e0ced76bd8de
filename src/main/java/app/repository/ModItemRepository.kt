/*
 * Stores and reads mod items through a DAO taken lazily from the AppDatabase singleton, converting
 * between ModItemModel and ModItemEntity with toEntityModel and toDataModel. addModItem works as
 * an upsert: it looks up an existing row by uuid or local id, then either refreshes that row's
 * stats or inserts a new entity. The other writers also stamp an updated time in epoch
 * milliseconds. Every read path marks the models it returns as bookmarked. One shared instance is
 * created on the first getInstance call.
 */
package app.repository

import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.toDataModel
import com.cytetra.mcpe.craftmaster.repository.model.toEntityModel
import java.util.Date

class ModItemRepository {

    private val daoLazy = lazy {
        AppDatabase.getInstance()!!.modItemDao
    }

    /**
     * Returns the stored item's uuid. Returns null when the model cannot be converted to an
     * entity, or when an item found by id has no uuid.
     */
    suspend fun addModItem(model: ModItemModel): String? {

        val daoModel = getDao()
        var existingItem: ModItemEntity? = null

        // Items without a uuid are looked up by their local id instead
        existingItem = if (model.uuid.isNullOrBlank()) {
            daoModel.getById(model.id)
        } else {
            daoModel.findByName(model.uuid!!)
        }

        if (existingItem != null) {
            // A row found only by local id gets no DAO write, so this timestamp stays on the
            // in-memory entity.
            existingItem.updated = Date().time
            if (!model.uuid.isNullOrBlank()) {
                daoModel.updateStats(
                    key = model.uuid!!,
                    comment = model.commentNum,
                    liked = model.liked,
                    likeNum = model.likeNum,
                    downloadNum = model.downloadNum,
                    updated = existingItem.updated
                )
            }
        } else {
            // If conversion fails, the call returns null and nothing is inserted.
            existingItem = model.toEntityModel() ?: return null
            existingItem.updated = Date().time
            daoModel.insert(existingItem)
        }
        return existingItem?.uuid
    }

    suspend fun addModItemEntity(entity: ModItemEntity): String? {
        getDao().insert(entity)
        return entity.uuid
    }

    /**
     * Items are added one at a time in list order, and a null result for one item does not stop
     * the rest.
     */
    suspend fun addModItems(list: List<ModItemModel>) {
        list.forEach {
            addModItem(it)
        }
    }

    suspend fun updateModItem(id: Int, uuid: String) = getDao().updateUuid(id, uuid, Date().time)

    suspend fun deleteModItem(id: Int) = getDao().deleteById(id)

    suspend fun deleteModItemByUuid(key: String) = getDao().deleteByUuid(key)

    suspend fun getAllModItems() = getDao().getAllItems().map {
        it.toDataModel()!!.apply {
            bookmarked = true
        }
    }


    fun getDao() = daoLazy.value


    /**
     * A positive id wins; otherwise a non-blank fileName goes to findByName, the same lookup
     * addModItem uses for uuids. For example, id 0 with a blank name yields null.
     */
    suspend fun getModItem(id: Int, fileName: String?) : ModItemModel? {
        val dao = getDao()
        return when {
            id > 0 -> {
                dao.getById(id)
            }

            !fileName.isNullOrBlank() -> {
                dao.findByName(fileName)
            }

            else -> null
        }?.toDataModel()?.apply {
            bookmarked = true
        }
    }

    suspend fun getModItemEntities(id: Int) = getDao().getByCollectionId(id)

    suspend fun getModItems(name: String?): List<ModItemModel> {
        val dao = getDao()
        return if (!name.isNullOrBlank()) {
            dao.findAllByName(name)
        } else {
            dao.getAll()
        }.map {
            it.toDataModel()!!.apply {
                bookmarked = true
            }
        }
    }

    /**
     * Writes the description column for the given uuid and refreshes its updated time.
     */
    suspend fun updateModItemUuid(uuid: String, description: String) =
        getDao().updateDescription(uuid, description, Date().time)

    /**
     * Null or empty JSON is stored as null, so an empty string "" is never saved.
     */
    suspend fun updateModItemDescription(uuid: String, filesJson: String?) =
        getDao().updateFiles(
            uuid,
            if (filesJson.isNullOrEmpty()) null else filesJson,
            Date().time
        )

    /**
     * Renames the item with this uuid and stamps the current time.
     */
    suspend fun updateModItemTitle(uuid: String, name: String) =
        getDao().updateName(uuid, name, Date().time)

    companion object {
        private var instance: ModItemRepository? = null

        fun getInstance(): ModItemRepository {
           return instance ?: ModItemRepository().also {
               instance = it
           }
        }
    }
}
