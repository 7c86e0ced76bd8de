/*
 * Loads the first page of one user's items, 20 at a time, into the list state held by the base
 * view model, and keeps the load state at refreshing until the request finishes.
 */
package ui.collection

import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import kotlinx.coroutines.launch

class ModItemsUserPlayedViewModel : ListViewModel() {
    var userId = 0L
    var page = 1
    var sortType = 2
    var filter = 2


    fun refresh() {
        state.value = LoadState.REFRESHING
        viewModelScope.launch {
            page = 1
            loading = false
            val serverResponse =
                try {
                    repository.getUserItems(userId, page, 20)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            // A failed request or an empty page leaves the current items in place, or sets an
            // empty list if there were none, so observers still receive a list.
            serverResponse?.data?.items.let {
                if (!it.isNullOrEmpty()) {
                    page = serverResponse?.data?.nextPage ?: page
                    loading = serverResponse?.data?.hasNext ?: loading
                    itemsLive.value = snapshot(it)
                    state.value = LoadState.NONE
                    return@launch
                }
            }
            if (itemsLive.value.isNullOrEmpty())
                itemsLive.value = mutableListOf()
            state.value = LoadState.NONE
        }
    }

}
