/*
 * Loads mod items into the inherited itemsLive list and reports progress through the inherited
 * state. A non-blank keyword routes loadItems and reloadItems to fetchListItems, which fetches a
 * single unpaged result set. Otherwise fetchPageItems pages through the repository, choosing its
 * source from cursorId, itemsPageUrl, categoryId or sortOrder. Both fetchers share nextPage and
 * the base class's loading flag, and each paged response sets them for the next call. saveAllItems
 * stores the current list's ModItemModel entries.
 */
package app.moditem

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import app.repository.ModItemRepository
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import kotlinx.coroutines.launch

class ModItemsViewModel : ListViewModel() {
    var pageNumber: Int? = null
    var cursorId: Long? = null
    var filter: String? = null
    var keyword: String? = null
    var itemsPageUrl: String? = null
    var tag: String? = null
    var categoryId: String? = null
        private set
    /**
     * The value "newest" is also the fallback whenever sortOrder holds null.
     */
    val sortOrder = MutableLiveData("newest")
    var nextPage = 1

    fun fetchPageItems(refresh: Boolean = false) {
        // State is set before the coroutine starts, so observers see REFRESHING or LOADING_MORE at
        // once.
        state.value = if (refresh) LoadState.REFRESHING else LoadState.LOADING_MORE
        viewModelScope.launch {
            if (refresh) {
                // A refresh restarts at page 1 and clears loading, so no earlier paging position
                // carries over.
                nextPage = 1
                loading = false
            }
            val response = try {
                when {
                    // Branches are tried in order: a positive cursor wins over itemsPageUrl, then
                    // categoryId, then plain sorted paging. Pages are always 20 items.
                    hasCursor() -> repository.getUserItems(cursorId!!, nextPage, 20)
                    // orEmpty().isNotBlank() treats null and whitespace-only values as absent, so
                    // the !! is reached only for a non-null value.
                    itemsPageUrl.orEmpty().isNotBlank() -> repository.getModItemsPage(itemsPageUrl!!, nextPage, 20)
                    categoryId.orEmpty().isNotBlank() -> repository.getItemsByTag(
                        categoryId!!,
                        sortOrder.value ?: "newest",
                        nextPage,
                        20
                    )
                    else -> repository.getItemsBySort(
                        pageNumber ?: 1,
                        sortOrder.value ?: "newest",
                        nextPage,
                        20
                    )
                }
            } catch (e: Exception) {
                // A failed request becomes a null response and is handled the same as an empty
                // page.
                e.printStackTrace()
                null
            }
            val payload = response?.data
            val incomingItems = payload?.items
            if (refresh) {
                if (payload == null || incomingItems.isNullOrEmpty()) {
                    // A refresh that returns nothing keeps a non-empty list. Only a null or empty
                    // list is replaced, with an empty list so observers still get a value.
                    if (itemsLive.value.isNullOrEmpty()) {
                        itemsLive.value = mutableListOf()
                    }
                    state.value = LoadState.NONE
                    return@launch
                }
                nextPage = payload.nextPage
                loading = payload.hasNext
                itemsLive.value = snapshot(incomingItems)
                state.value = LoadState.NONE
            } else {
                // If the request fails, nextPage is kept, so the same page is requested again. For
                // example, with nextPage 3 it stays 3, and loading becomes false.
                nextPage = payload?.nextPage ?: nextPage
                loading = payload?.hasNext ?: false
                if (payload == null || incomingItems.isNullOrEmpty()) {
                    state.value = LoadState.NONE
                    // Reassigning the same list re-dispatches it, so observers still get a
                    // notification.
                    itemsLive.value = itemsLive.value
                } else {
                    // Appends to a copy of the current list, then assigns it so observers are
                    // notified. If the list is null, the new items are dropped.
                    val existingItems = itemsLive.value?.plus(copyOf(incomingItems))
                    itemsLive.value = existingItems ?: mutableListOf()
                    state.value = LoadState.NONE
                }
            }
        }
    }

    fun fetchListItems(refresh: Boolean = false) {
        state.value = if (refresh) LoadState.REFRESHING else LoadState.LOADING_MORE
        viewModelScope.launch {
            // Keyword results have no further pages, so loading is cleared on every call.
            loading = false
            val items = try {
                // A null keyword makes !! throw inside the try, which yields null items.
                repository.getModItems(keyword!!)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }?.data
            if (!refresh) {
                if (items.isNullOrEmpty()) {
                    state.value = LoadState.NONE
                } else {
                    // As in fetchPageItems, a null current list drops the new items.
                    itemsLive.value = itemsLive.value?.plus(copyOf(items)) ?: mutableListOf()
                    state.value = LoadState.NONE
                }
            } else {
                if (items.isNullOrEmpty()) {
                    if (itemsLive.value.isNullOrEmpty()) {
                        itemsLive.value = mutableListOf()
                    }
                    state.value = LoadState.NONE
                    return@launch
                }
                itemsLive.value = snapshot(items)
                state.value = LoadState.NONE
            }
        }
    }

    fun hasCursor(): Boolean {
        val cursor = cursorId
        // Only a positive cursor counts; zero or a negative value falls through to the other
        // sources.
        return cursor != null && cursor > 0
    }

    /**
     * Loads more and appends to the list, while loadItems refreshes and replaces it.
     */
    fun reloadItems() {
        if (!keyword.isNullOrBlank()) {
            fetchListItems(refresh = false)
        } else {
            fetchPageItems(refresh = false)
        }
    }

    fun loadItems() {
        if (!keyword.isNullOrBlank()) {
            fetchListItems(refresh = true)
        } else {
            fetchPageItems(refresh = true)
        }
    }

    fun saveAllItems() {
        viewModelScope.launch {
            // Entries that are not ModItemModel are skipped, and a null list saves nothing.
            val items = itemsLive.value?.filterIsInstance<ModItemModel>() ?: return@launch
            ModItemRepository.getInstance()?.addModItems(items)
        }
    }
}
