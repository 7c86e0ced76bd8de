/*
 * Imports a shared collection by code and turns it into a local copy that can be shown as a list
 * and saved. importCollectionSharing asks the inherited repository for the collection. On failure
 * it shows an alert. On success it stores the result in importedCollection, puts the header marker
 * 105 into the list and hands over to fetchCollectionItems. That method builds collectionEntity
 * and rebuilds the list as the header followed by the items. cloneCollection then saves that
 * entity through TalmeTroRepository. The import reports progress through the inherited state,
 * while cloneCollection reports through loadState.
 */
package app.collection.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import app.repository.CategoryRepository
import app.repository.TalmeTroRepository
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroImportData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date

class TalmeTroPreviewViewModel : ListViewModel() {

    /**
     * This must be set before importCollectionSharing; a null or blank code makes that call return
     * without touching any state.
     */
    var importCode: String? = null
    val importedCollection: MutableLiveData<TalmeTroImportData> = MutableLiveData()
    val collectionEntity: MutableLiveData<TalmeTroEntity> = MutableLiveData()
    /**
     * Only cloneCollection changes this; the import flow uses the inherited state instead.
     */
    val loadState: MutableLiveData<LoadState> = MutableLiveData(LoadState.NONE)

    fun importCollectionSharing() {
        viewModelScope.launch {
            if (importCode.isNullOrBlank()) return@launch
            state.value = LoadState.LOADING
            // Any exception from the request is printed and treated like an empty response, so it
            // ends in the alert branch below.
            val serverResponse = try {
                repository.importCollectionSharing(importCode!!)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            // A response without data shows the server's message if there is one, otherwise the
            // fixed text, and resets state to NONE.
            val collection = serverResponse?.data ?: run {
                val msg = serverResponse?.message
                    ?: "Sorry! We could not found your item. Please try again later."
                showAlert(msg)
                state.value = LoadState.NONE
                return@launch
            }
            importedCollection.value = collection
            // The header marker 105 is added only to a null or empty list, so repeated imports do
            // not stack headers.
            if (itemsLive.value.isNullOrEmpty()) {
                val list = itemsLive.value?.toMutableList() ?: arrayListOf()
                list.add(105)
                itemsLive.value = list
            }
            fetchCollectionItems(collection.id, collection.name)
        }
    }

    fun cloneCollection() {
        viewModelScope.launch {
            // Nothing happens until fetchCollectionItems has built the entity.
            var collection:TalmeTroEntity = collectionEntity.value ?: return@launch
            loadState.value = LoadState.LOADING
            // If getInstance returns null the insert is skipped, while loadState still goes
            // through LOADING to DONE.
            TalmeTroRepository.getInstance()?.insert(collection)
            // loadState stays LOADING for at least 500 ms before DONE is set.
            delay(500)
            loadState.value = LoadState.DONE
        }

    }

    /**
     * Uses the items of importedCollection, which importCollectionSharing sets just before calling
     * this; without it the copy and the list get no items.
     */
    fun fetchCollectionItems(id: Long, name: String) {
        viewModelScope.launch {
            // The copy is a new local collection of the current user (no server id or uuid yet),
            // as a clone of another user's collection is.
            val items = importedCollection.value?.items.orEmpty()
            // One timestamp is passed three times, so those constructor fields match exactly.
            val now = Date().time
            collectionEntity.value = TalmeTroEntity(now, -1, name, now, now, 0, "").apply {
                this.items = items
                createdBy = CategoryRepository.getInstance().user
            }
            // The header row (105) stays first; the items follow it.
            itemsLive.value = itemsLive.value.orEmpty().filter { it == 105 } + items
            state.value = LoadState.NONE
        }

    }


}
