/*
 * Builds the row list for a collection detail screen and publishes it through itemsLive. Each list
 * holds a header map with title and cover image, then the description string, then the
 * collection's items. bindCollection first publishes a quick list from the passed model, then
 * calls getCollectionDetail, which fetches the full collection and republishes. The fetch reads
 * the collection LiveData rather than the argument, so it needs collection to be set beforehand.
 */
package e5

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.cover
import kotlinx.coroutines.launch
import app.base.ListViewModel
import app.constants.LoadState

class TalmeTroFloatViewModel : ListViewModel() {

    val collection: MutableLiveData<TalmeTroModel> = MutableLiveData()
    val loadState: MutableLiveData<LoadState> = MutableLiveData(LoadState.NONE)

    /**
     * Set from the collection passed to bindCollection, and stays null when that collection is
     * null.
     */
    var coverUrl: String? = null

    /**
     * Runs on viewModelScope, whose main dispatcher lets the LiveData values be set directly.
     */
    fun getCollectionDetail() {
        viewModelScope.launch {
            // With no collection set yet, the coroutine ends before any request.
            var collectionModel: TalmeTroModel? = collection.value ?: return@launch
            // Only this copy's uuid is used, for the request.
            collectionModel = collectionModel!!.copy()
            state.value = LoadState.REFRESHING
            // A thrown exception is printed and turned into a null response, so it takes the same
            // error path as a response with no data.
            val response = try {
                repository.getCollectionDetail(collectionModel.uuid)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Loading ends before the result is checked, so it stops on success and on failure
            // alike.
            state.value = LoadState.DONE
            collectionModel = response?.data

            if (collectionModel == null) {
                // The server's message is preferred, and the fixed text is used when the response
                // or its message is null.
                val errorMessage = response?.message ?: "Have something error, please try again later!"
                showToast(errorMessage)
                return@launch
            }

            collection.value = collectionModel

            // header entry, description, then the collection's items
            val itemsList = arrayListOf<Any>(
                mapOf("title" to collectionModel.name, "image" to collectionModel.cover()),
                collectionModel.description ?: ""
            )

            // Items are appended only when the list is non-null and non-empty, so an itemless
            // collection yields just the two header entries.
            collectionModel.items?.let {
                if (it.isNotEmpty()) {
                    itemsList.addAll(it)
                }
            }

            itemsLive.value = itemsList
        }
    }

    /**
     * A null collection still yields a two-entry list, with a null title and cover and an empty
     * description.
     */
    fun bindCollection(collection: TalmeTroModel?) {
        coverUrl = collection?.cover()

        val itemsList = arrayListOf<Any>(
            mapOf("title" to collection?.name, "image" to collection?.cover()),
            collection?.description ?: ""
        )

        itemsLive.value = itemsList

        // This fetch uses the current value of collection, not the argument passed here.
        getCollectionDetail()
    }
}
