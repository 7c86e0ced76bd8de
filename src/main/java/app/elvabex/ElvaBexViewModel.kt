package app.elvabex

import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import kotlinx.coroutines.launch

/**
 * Skin-set list loaded page by page, 50 items per page.
 */
class ElvaBexViewModel : ListViewModel() {

    private val pageSize = 50
    var page = 1

    fun refresh() {
        viewModelScope.launch {
            state.value = LoadState.REFRESHING
            loading = false

            // Refresh always restarts from the first page.
            page = 1
            val list = try {
                repository.getElvaBex(page, pageSize)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            val items = list?.data?.items
            if (items.isNullOrEmpty()) {
                // A failed or empty refresh keeps the items already shown. A missing list becomes
                // empty so observers still get a value.
                if (itemsLive.value.isNullOrEmpty()) itemsLive.value = mutableListOf()
                state.value = LoadState.NONE
                loading = false
                return@launch
            }

            val data = list!!.data!!
            loading = data.hasNext
            // The next request uses the page number the response reports, not page + 1.
            page = data.nextPage
            itemsLive.value = snapshot(items)
            state.value = LoadState.NONE
        }
    }

    fun loadMore() {
        viewModelScope.launch {
            state.value = LoadState.LOADING_MORE
            // loading stays false while the request runs and after a failed or empty page.
            // Otherwise it follows hasNext.
            loading = false

            val list = try {
                repository.getElvaBex(page, pageSize)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            val items = list?.data?.items
            if (items.isNullOrEmpty()) {
                loading = false
                // Re-setting the same value notifies observers again without changing the list.
                itemsLive.value = itemsLive.value
                state.value = LoadState.NONE
                return@launch
            }

            val data = list!!.data!!
            loading = data.hasNext
            page = data.nextPage

            val current = itemsLive.value
            // New items are appended to a copy of the current list, which is then published.
            itemsLive.value = copyOf(current) + items
            state.value = LoadState.NONE
        }
    }
}
