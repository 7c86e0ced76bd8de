/*
 * Holds the paging cursor for the request list and fills the inherited items and loadState from
 * getRequests in pages of 20. refresh restarts at page 1 and replaces the list, while loadMore
 * appends to it. Both end with loadState NONE, whatever the outcome.
 */
package app.request.all

import androidx.lifecycle.viewModelScope
import app.constants.LoadState
import app.request.RequestViewModel
import kotlinx.coroutines.launch

class AllRequestViewModel : RequestViewModel() {

    /**
     * A getter, so api() is called again on each access.
     */
    private val api get() = api()

    var page = 1
    var hasNextPage: Boolean = false

    fun loadMore() {
        loadState.value = LoadState.LOADING_MORE
        viewModelScope.launch {
            val fetchedData = try {
                api.getRequests(page, 20)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val list = fetchedData?.data;
            // A failed call keeps page and clears hasNextPage, which stops further load-more.
            page = list?.nextPage ?: page
            hasNextPage = list?.hasNext ?: false
            if (list != null && !list.items.isNullOrEmpty()) {
                // Appends in place, then reassigns the list so observers are notified.
                val updatedItems = items.value?.apply {
                    addAll(list.items!!.mapLoadedItems())
                } ?: mutableListOf()
                items.value = updatedItems
                loadState.value = LoadState.NONE
            } else {
                loadState.value = LoadState.NONE
            }
        }
    }

    fun refresh() {
        loadState.value = LoadState.REFRESHING
        viewModelScope.launch {
            page = 1
            hasNextPage = false
            val fetchedData = try {
                api.getRequests(page, 20)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val list = fetchedData?.data
            if (list != null && !list.items.isNullOrEmpty()) {
                // Takes the server's nextPage, for example 2 after the first page.
                page = list.nextPage
                hasNextPage = list.hasNext
                val updatedItems = list.items!!
                items.value = updatedItems.mapRefreshedItems()
                loadState.value = LoadState.NONE
            } else {
                // On failure existing items stay; only a missing list becomes empty.
                if (items.value.isNullOrEmpty()) {
                    items.value = mutableListOf()
                }
                loadState.value = LoadState.NONE
            }
        }
    }
}
