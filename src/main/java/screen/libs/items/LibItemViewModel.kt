/*
 * Holds the stored mod items for a library screen and tracks which of them the user has picked.
 * refresh reloads every item from the repository after a short pause and passes it through copyOf
 * into itemsLive. The selection methods flip the selected flag on the listed models in place and
 * republish the list, while hasSelection records whether anything has been picked.
 * deleteSelectedItem removes each picked item's external file and repository entry, then clears
 * hasSelection and calls refresh.
 */
package screen.libs.items

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.repository.ModItemRepository
import app.norvatra.NorvaTraBuilder
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LibItemViewModel : ListViewModel() {
    val hasSelection = MutableLiveData(false)

    fun refresh() {
        viewModelScope.launch {
            delay(400)
            val items = ModItemRepository.getInstance()!!.getAllModItems()
            // The list is passed through copyOf before it is set, so observers receive a new value
            // on every reload.
            itemsLive.value = copyOf(items)
        }
    }

    fun toggleItemSelection(item: ModItemModel?) {
        if (item == null) return
        val source = itemsLive.value ?: return
        // A match needs both id and uuid to agree, and entries that are not ModItemModel are
        // skipped.
        val index = source.indexOfFirst { it is ModItemModel && it.id == item.id && it.uuid == item.uuid }
        if (index < 0) return
        val selectedItem = source[index] as ModItemModel
        selectedItem.selected = !selectedItem.selected
        // This only ever raises hasSelection; unpicking the last item leaves it true until
        // deselectAll or deleteSelectedItem clears it.
        if (selectedItem.selected && hasSelection.value != true) {
            hasSelection.postValue(true)
        }
        // Reassigns the same list instance so observers are told about the in-place flag change.
        itemsLive.value = source
    }

    fun deselectAll() {
        itemsLive.value?.let { source ->
            itemsLive.value = source.map {
                if (it is ModItemModel) {
                    it.selected = false
                }
                it
            }.toList()
        }
        hasSelection.value = false
    }

    fun deleteSelectedItem() {
        viewModelScope.launch {
            val selected = itemsLive.value?.filter { it is ModItemModel && it.selected } ?: return@launch
            selected.forEach { item ->
                val model = item as? ModItemModel ?: return@forEach
                // A missing application instance ends the whole coroutine, which also skips the
                // hasSelection reset and the refresh.
                val context = MCApplication.instance ?: return@launch
                val file = NorvaTraBuilder.getExternalFile(context, model.file)
                if (file != null && file.exists()) {
                    file.delete()
                }
                // The repository entry is removed even when no file was found.
                ModItemRepository.getInstance()?.deleteModItem(model.id)
            }
            hasSelection.value = false
            refresh()
        }
    }

    fun countSelectedItems(): Int {
        // Returns 0 without scanning when hasSelection is not true.
        if (hasSelection.value == null || hasSelection.value == false) {
            return 0
        }
        val source = itemsLive.value
        var count = 0
        if (!source.isNullOrEmpty()) {
            for (item in source) {
                if (item is ModItemModel && item.selected) {
                    count++
                }
            }
        }
        return count
    }
}
