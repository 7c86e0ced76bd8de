/*
 * Loads skin lists into the inherited itemsLive and state, choosing between a single query fetch
 * and paged fetches. loadMore and refresh call getListItems when query is non-blank, and
 * getPageItems otherwise. Both set a loading state and fetch in viewModelScope. A refresh replaces
 * the list, while loading more appends to a copy, and every branch ends with state NONE. page and
 * loading carry paging progress between calls, and saveAllItems stores the skin models currently
 * held.
 */
package screen.skins

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import app.repository.SkinItemRepository
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import kotlinx.coroutines.launch

class SkinItemsViewModel : ListViewModel() {
    var query: String? = null
    var userId: String? = null
    var filter: String? = null
    var category: String? = null
    /**
     * Read only when paging by category, and "newest" is also used when its value is null.
     */
    val sortOrder = MutableLiveData("newest")
    /**
     * Next page to request: reset to 1 on refresh, then taken from the response's nextPage.
     */
    var page = 1

    fun getListItems(refresh: Boolean = false) {
        state.value = if (refresh) LoadState.REFRESHING else LoadState.LOADING_MORE
        viewModelScope.launch {
            // A query returns its whole result at once, so loading, which the paged path sets from
            // hasNext, is cleared.
            loading = false
            var listItems: List<Any>? = null
            try {
                // A null query makes this throw, and the catch below leaves listItems null, so it
                // is handled like an empty result.
                val response = repository.getSkinsByPath(query!!)
                listItems = response?.data
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (refresh) {
                if (listItems.isNullOrEmpty()) {
                    // On an empty refresh the existing items are kept, and only a null or empty
                    // list becomes an empty ArrayList.
                    if (itemsLive.value.isNullOrEmpty()) itemsLive.value = ArrayList()
                    state.value = LoadState.NONE
                    return@launch
                }
                itemsLive.value = copyOf(listItems)
                state.value = LoadState.NONE
            } else {
                if (listItems.isNullOrEmpty()) {
                    state.value = LoadState.NONE
                    return@launch
                }
                // A copy of the held list is extended, then assigned so observers are notified.
                itemsLive.value = copyOf(itemsLive.value) + listItems
                state.value = LoadState.NONE
            }
        }
    }

    fun getPageItems(refresh: Boolean = false) {
        state.value = if (refresh) LoadState.REFRESHING else LoadState.LOADING_MORE
        viewModelScope.launch {
            if (refresh) {
                page = 1
                loading = false
            }
            val responsePage = try {
                when {
                    // userId takes precedence over category, and both request 20 items per page.
                    !userId.isNullOrBlank() -> repository.getSkinsPage(userId!!, page, 20)
                    !category.isNullOrBlank() -> repository.getSkinsByTag(category!!, sortOrder.value ?: "newest", page, 20)
                    // neither a user nor a category to page through
                    else -> null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val data = responsePage?.data
            if (refresh) {
                if (data == null || data.items.isNullOrEmpty()) {
                    if (itemsLive.value.isNullOrEmpty()) itemsLive.value = ArrayList()
                    state.value = LoadState.NONE
                    return@launch
                }
                page = data.nextPage
                loading = data.hasNext
                itemsLive.value = copyOf(data.items!!)
                state.value = LoadState.NONE
            } else {
                // When no data arrives, page is kept so a later call asks for the same page, but
                // loading becomes false.
                page = data?.nextPage ?: page
                loading = data?.hasNext ?: false
                if (data == null || data.items.isNullOrEmpty()) {
                    state.value = LoadState.NONE
                    // Assigning the same value again still notifies observers.
                    itemsLive.value = itemsLive.value
                    return@launch
                }
                itemsLive.value = copyOf(itemsLive.value) + data.items!!
                state.value = LoadState.NONE
            }
        }
    }

    fun loadMore() {
        if (!query.isNullOrBlank()) getListItems() else getPageItems()
    }

    fun refresh() {
        if (!query.isNullOrBlank()) getListItems(true) else getPageItems(true)
    }

    fun saveAllItems() {
        viewModelScope.launch {
            val items = itemsLive.value ?: return@launch
            // Only SkinItemModel entries are saved, and if getInstance returns null nothing is
            // stored.
            val data = items.filterIsInstance<SkinItemModel>()
            SkinItemRepository.getInstance()?.addSkinItems(data)
        }
    }
}
