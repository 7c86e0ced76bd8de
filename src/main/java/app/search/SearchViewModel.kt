/*
 * Runs a mod search for the current query and page and publishes the results through itemsLive.
 * The load state always ends at NONE on every path. refresh records the query as a search keyword,
 * calls the repository, and shows an error for a thrown exception or status 5001. It publishes an
 * empty list when no data comes back.
 */
package app.search

import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import app.repository.DataCacheRepository
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import kotlinx.coroutines.launch

class SearchViewModel : ListViewModel() {

    /**
     * A page of 0 means no page; refresh then sends null instead of a number.
     */
    var page: Int = 0

    var query: String? = null

    fun hasPage() = page > 0


    fun resetPage() {
        page = 0
    }

    fun refresh() {
        state.value = LoadState.REFRESHING
        viewModelScope.launch {
            var items: List<Any>? = null
            val dataCacheRepository = DataCacheRepository.getInstance()
            // The keyword is recorded before the null check, so this call can receive a null
            // query.
            dataCacheRepository?.addSearchKeyword(query)
            // With no query the load state goes back to NONE and no search is made.
            val theQuery = query ?: run { state.value = LoadState.NONE; return@launch }
            var responseList: ResponseList<ModItemModel>? = null
            try {
                // For example, page 3 is sent as 3, and page 0 is sent as null.
                responseList = repository.searchModItem(theQuery, if (page > 0) page else null)
            } catch (e: Exception) {
                e.printStackTrace()
                showError("Connection error. Unable to connect with the server. Please check your internet connection and try again!")
                state.value = LoadState.NONE
                return@launch
            }
            if (responseList?.status == 5001) {
                showError("Connection error. Unable to connect with the server. Please check your internet connection and try again!")
                state.value = LoadState.NONE
                return@launch
            }
             items = responseList?.data
            // An empty list is published so the screen clears instead of keeping the earlier
            // results.
            if (items == null || items.isEmpty()) {
                itemsLive.value = arrayListOf()
                state.value = LoadState.NONE
                return@launch
            }
            itemsLive.value = snapshot(items)
            state.value = LoadState.NONE
        }
    }



}
