/*
 * Wraps the collection DAO in a shared repository that stamps each write with the current time.
 * Inserts fill a missing creator from CategoryRepository's user and copy the generated row id into
 * cache_id. Most update methods take an id and a name. When the id is below 1, they look the
 * collection up by name and use its cache_id, and they fall back to the given id if no collection
 * is found.
 */
package app.repository

import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import java.util.Date

class TalmeTroRepository() {
    companion object{
        private var instance: TalmeTroRepository? = null;
        /**
         * Creates the instance on the first call and returns that same instance afterwards.
         */
        fun getInstance(): TalmeTroRepository {
            if(instance == null){
                instance = TalmeTroRepository();
            }

            return instance!!;
        }
    }

    /**
     * Resolved on first use, so AppDatabase must already have an instance before any method here
     * runs; the !! throws otherwise.
     */
    private val dao: TalmeTroDao by lazy {
        val dao = AppDatabase.getInstance()!!.talmeTroDao;
        dao;
    };

    suspend fun insert(collection: TalmeTroEntity): TalmeTroEntity {
        if(collection.createdBy == null){
            collection.createdBy = CategoryRepository.getInstance()?.user;
        }
        val id = dao.insertCollection(collection);
        // The returned row id is written back into cache_id, so callers can use this same object
        // for the id-keyed updates below.
        collection.cache_id = id;
        return collection;
    }

    suspend fun getAll(): List<TalmeTroEntity>{
        return dao.getAllCollections();
    }
    
    suspend fun findByName(name: String): TalmeTroEntity?{
        return dao.findCollectionByName(name);
    }

    suspend fun findByCollectionId(collectionId: Long): TalmeTroEntity?{
        return dao.getCollectionById(collectionId);
    }

    suspend fun findByCacheId(cacheId: Long): TalmeTroEntity?{
        return dao.getCollectionSnapshot(cacheId.toLong());
    }

    suspend fun updateStatus(cacheId: Long, status: String): Int{
        return dao.updateCollectionIcon(cacheId, status, Date().time, 0);
    }

    suspend fun delete(cacheId: Long){
        dao.deleteCollection(cacheId);
    }

    suspend fun updateDescription(name: String, id: Long, description: String?): Int{
        // an id below 1 means the caller has no cache id yet, so look the collection up by name
        val finalId = if(id < 1){
            // For example, an id of 0 with name "x" updates the row whose name matches "x"; if
            // none is found, 0 itself is passed on to the update.
            dao.findCollectionByName(name)?.cache_id ?: id;
        }else{
            id;
        }
        return dao.updateCollectionDescription(finalId, description, Date().time, 1);
    }

    suspend fun updateName(slug: String, id: Long, name: String): Int{
        val finalId = if(id < 1){
            dao.findCollectionByName(slug)?.cache_id ?: id;
        }else{
            id;
        }
        return dao.updateCollectionName(finalId, name, Date().time, 1);
    }

    suspend fun updateTimestamp(id: Long, name: String): Int{
        // Unlike the other updates, this uses the id as given, with no name lookup.
        return dao.renameCollection(id, name, Date().time);
    }

    suspend fun updateTags(name: String, id: Long, tags: String?): Int{
        val finalId = if(id < 1){
            dao.findCollectionByName(name)?.cache_id ?: id;
        }else{
            id;
        }
        return dao.updateCollectionTags(finalId, tags, Date().time, 1);
    }

    suspend fun updatePublicStatus(name: String, id: Long, isPublic: Boolean?): Int{
        val finalId = if(id < 1){
            dao.findCollectionByName(name)?.cache_id ?: id;
        }else{
            id;
        }
        return dao.updateCollectionFavorite(finalId, isPublic, Date().time, 1);
    }

    /**
     * Resolves the id the same way as updateDescription, then hands the whole item list to the DAO
     * in one update.
     */
    suspend fun updateItems(name: String, id: Long, items: List<ModItemModel>): Int{
        val finalId = if(id < 1){
            dao.findCollectionByName(name)?.cache_id ?: id;
        }else{
            id;
        }
        return dao.updateCollectionItems(finalId, items, Date().time, 1);
    }

}
