package app.search

import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import app.repository.DataCacheRepository
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import kotlinx.coroutines.launch

class SearchViewModel : ListViewModel() {

    private var page: Int = 0

    private var query: String? = null

    fun hasPage() = page > 0

    fun setPage(page: Int) {
        this.page = page
    }

    fun resetPage() {
        setPage(0)
    }

    fun refresh() {
        getState().value = LoadState.REFRESHING
        viewModelScope.launch {
            var items: List<Any>? = null
            val dataCacheRepository = DataCacheRepository.getInstance()
            // The keyword is recorded before the null check, on every refresh including page
            // changes.
            dataCacheRepository?.addSearchKeyword(query)
            val theQuery = query ?: return@launch
            var responseList: ResponseList? = null
            try {
                // Page 0 is sent to the repository as null.
                responseList = getRepository().searchModItem(theQuery, if (page > 0) page else null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Status 5001 shows an error and keeps the current items.
            if (responseList?.status == 5001) {
                showError("Connection error. Unable to connect with the server. Please check your internet connection and try again!")
                getState().value = LoadState.NONE
                return@launch
            }
             items = responseList?.data
            if (items == null || items.isEmpty()) {
                getItemsLive().value = arrayListOf()
                getState().value = LoadState.NONE
                return@launch
            }
            getItemsLive().value = filterItems(items)
            getState().value = LoadState.NONE
        }
    }

    fun getPage() = page

    fun setQuery(query: String?) {
        this.query = query
    }

    fun getQuery() = query
}
