/*
 * Pages through an item collection, picking a per-user request or a general one by whether cursor
 * is positive. refresh resets page to 1 and replaces itemsLive, while loadMore appends to it. Both
 * read page, sort and cursor, advance page from the response and set state back to NONE when done.
 * The inherited loading flag is set from the response's hasNext. columnCount and prefetchDistance
 * are plain settings that nothing here reads.
 */
package app.browsing.collection

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import kotlinx.coroutines.launch

class BrowsingItemCollectionViewModel : ListViewModel() {

    var page = 1

    val sort = MutableLiveData("newest")

    var cursor: Long? = null

    var columnCount = 2
    var prefetchDistance = 2

    fun loadMore() {
        state.value = LoadState.LOADING_MORE
        viewModelScope.launch {

            val response = try {
                // A cursor above zero selects the per-user request; null, zero or negative cursors
                // go to the general one, e.g. a null cursor becomes 0L, so the general list is
                // asked for with cursor still null.
                if ((cursor ?: 0L) > 0) {
                    repository.itemUserCollectionList(
                        page,
                        20,
                        sort.value ?: "newest",
                        cursor!!
                    )
                } else {
                    repository.itemCollectionList(
                        page,
                        20,
                        sort.value ?: "newest",
                        cursor
                    )
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
                null
            }

            val nPage = response?.data?.nextPage
            // A positive nextPage is taken as is; otherwise page counts up, e.g. page 3 with
            // nextPage 0 or a failed request becomes 4.
            if (nPage != null && nPage > 0) {
                page = nPage
            } else {
                page++
            }

            loading = response?.data?.hasNext ?: false

            val list = response?.data?.items
            if (!list.isNullOrEmpty()) {
                // Appends to the current list in place when one exists; assigning it again below
                // still notifies observers of the change.
                val oldList =
                    itemsLive.value as MutableList<Any>?

                oldList?.addAll(copyOf(list))
                itemsLive.value = oldList ?: copyOf(list)
            }

            state.value = LoadState.NONE
        }
    }

    fun refresh() {
        state.value = LoadState.REFRESHING
        viewModelScope.launch {
            page = 1
            loading = false

            val response = try {
                if ((cursor ?: 0L) > 0) {
                    repository.itemUserCollectionList(
                        page,
                        20,
                        sort.value ?: "newest",
                        cursor!!
                    )
                } else {
                    repository.itemCollectionList(
                        page,
                        20,
                        sort.value ?: "newest",
                        cursor
                    )
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
                null
            }

            // An empty or failed response clears the list and leaves page at 1 and loading false,
            // as set above.
            if (response?.data?.items?.isNotEmpty() == true) {
                val nPage = response.data!!.nextPage
                if (nPage > 0) {
                    page = nPage
                } else {
                    page++
                }

                loading = response.data!!.hasNext

                itemsLive.value = copyOf(response.data!!.items!!)
            } else {
                itemsLive.value = mutableListOf()
            }

            state.value = LoadState.NONE
        }
    }
}
