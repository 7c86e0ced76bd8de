/*
 * Runs one skin search for query and publishes the result to itemsLive, moving state from
 * REFRESHING back to NONE on every path.
 */
package app.viewmodel.searchskin

import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import kotlinx.coroutines.launch

class SearchSkinViewModel : ListViewModel() {

    var query: String? = null

    fun refresh() {
        state.value = LoadState.REFRESHING
        viewModelScope.launch {
            // Without a query no request is made and the current list is kept.
            if (query == null) {
                state.value = LoadState.NONE
                return@launch
            }

            val response = try {
                repository.searchSkins(
                    query = query!!
                )
            } catch (ignored: Exception) {
                ignored.printStackTrace()
                null
            }

            // Status 5001 shows the connection error message and empties the list before
            // returning.
            if (response != null && response.status == 5001) {
                showError(
                    "Connection error. Unable to connect with the server. Please check your internet connection and try again!"
                )

                itemsLive.value = mutableListOf()

                state.value = LoadState.NONE
                return@launch
            }

            // A failed request or empty data also yields an empty list.
            if (response?.data?.isNotEmpty() == true) {
                itemsLive.value = copyOf(response.data!!)
            } else {
                itemsLive.value = mutableListOf()
            }

            state.value = LoadState.NONE
        }
    }
}
