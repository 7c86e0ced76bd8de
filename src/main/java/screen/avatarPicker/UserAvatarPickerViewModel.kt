/*
 * Loads skin editors of the head category from the repository in pages of 200 into itemsLive and
 * reports progress through state. The init block calls refresh after a 400 ms delay. refresh
 * resets offset to 0 and replaces the list, while loadMore advances offset by one page and appends
 * to the current list. The loading flag records whether the last page was full.
 */
package screen.avatarPicker

import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import app.repository.BelbeNexRepository
import app.skin.ui.SkinCategory
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserAvatarPickerViewModel : ListViewModel() {

    private val pageSize = 200
    private var offset = 0

    init {
        viewModelScope.launch {
            delay(400)
            refresh()
        }
    }

    fun loadMore() {
        viewModelScope.launch {
            // No further page is requested until a first page has been stored.
            if (itemsLive.value == null) return@launch
            state.value = LoadState.LOADING_MORE
            // The offset moves before the request, so the second call asks for items from offset
            // 200.
            offset += pageSize
            val repo = BelbeNexRepository.getInstance() ?: return@launch
            val items = repo.getSkinEditors(SkinCategory.head.name, offset, pageSize)
            if (items != null) {
                // A full page means more may follow: 200 items set loading to true, and 150 set it
                // to false.
                loading = items.size >= pageSize
                // append to a copy so observers receive a new list
                val list = itemsLive.value!!.toMutableList()
                list.addAll(items)
                itemsLive.value = list
                state.value = LoadState.NONE
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            state.value = LoadState.REFRESHING
            offset = 0
            val repo = BelbeNexRepository.getInstance() ?: return@launch
            val items = repo.getSkinEditors(SkinCategory.head.name, offset, pageSize)
            if (items != null) {
                loading = items.size >= pageSize
                itemsLive.value = items.toMutableList()
                state.value = LoadState.NONE
            }
        }
    }
}
