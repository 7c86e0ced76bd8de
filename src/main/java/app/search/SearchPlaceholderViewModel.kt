/*
 * Loads the stored search history from DataCacheRepository in viewModelScope and publishes it
 * through a LiveData that the placeholder fragment observes.
 */
package app.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.repository.DataCacheRepository
import kotlinx.coroutines.launch

class SearchPlaceholderViewModel : BaseViewModel() {

    private val recentSearches = MutableLiveData<List<String>>()

    fun getRecentSearches() = recentSearches

    fun fetchRecentSearch() {
        viewModelScope.launch {
            val repository = DataCacheRepository.getInstance()!!
            val items = repository.getSearchHistory()
            // viewModelScope runs on the main dispatcher, so assigning value here is allowed.
            recentSearches.value = items
        }
    }
}
