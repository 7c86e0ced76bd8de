/*
 * Holds the selection state for a collection's mod items and applies selection changes and
 * deletions to the collection LiveData inherited from the parent view model. Selection mode
 * switches on when an item is selected and switches off on clear or delete. Deleting writes the
 * remaining items to the repository, then reloads the collection and saves it. Reloads post a
 * fresh model built from the repository record, so observers see the stored state.
 */
package app.talmetro.items

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.talmetro.TalmeTroDetailViewModel
import app.repository.TalmeTroRepository
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.toModel
import kotlinx.coroutines.launch

class ModItemsCollectionViewModel : TalmeTroDetailViewModel() {
    private val selectionEnabled = MutableLiveData<Boolean>(false)

    fun getSelectionEnabled(): MutableLiveData<Boolean> = selectionEnabled

    fun refreshCollectionData() {
        viewModelScope.launch {
            // Lookup order: cache_id first, then collection id when uuid is blank, otherwise the
            // name lookup with the uuid. A null result leaves the collection unchanged.
            val current = collection.value ?: return@launch
            val repository = TalmeTroRepository.getInstance()
            val updated = repository?.findByCacheId(current.cache_id)
                ?: if (current.uuid.isNullOrBlank()) {
                    TalmeTroRepository.getInstance()?.findByCollectionId(current.id)
                } else {
                    TalmeTroRepository.getInstance()?.findByName(current.uuid)
                }
            if (updated != null) {
                collection.postValue(updated.toModel())
            }
        }
    }

    fun getSelectedCount(): Int {
        // Reports 0 while selection mode is off, even if some items still carry a selected flag.
        if (selectionEnabled.value != true) return 0
        return collection.value
            ?.items
            ?.count { it.selected }
            ?: 0
    }

    fun clearSelection() {
        // Flags are reset on the existing item objects in place. Only the selection-mode LiveData
        // is posted here.
        collection.value?.items?.forEach { it.selected = false }
        selectionEnabled.postValue(false)
    }

    fun toggleItemSelection(item: ModItemModel?) {
        if (item == null) return
        val current = collection.value ?: return
        val items = current.items?.toMutableList() ?: return
        if (items.isEmpty()) return
        // An item matches by a non-blank uuid or by an id above 0. An item with a blank uuid and
        // id 0 never matches, so indexOfFirst gives -1 and the next check returns.
        val index = items.indexOfFirst { existing ->
            val uuidMatches = !item.uuid.isNullOrBlank() && item.uuid == existing.uuid
            val idMatches = item.id > 0 && item.id == existing.id
            uuidMatches || idMatches
        }
        if (index !in 0 until items.size) return
        // A copy replaces the element instead of the shared instance being flipped, so the old
        // list keeps its original state for comparison.
        val target = items[index].copy()
        target.selected = !items[index].selected
        if (target.selected && selectionEnabled.value != true) {
            // Selecting turns selection mode on immediately. Deselecting the last selected item
            // does not turn it off. setValue requires the main thread.
            selectionEnabled.value = true
        }
        items[index] = target
        current.items = items
        collection.postValue(current)
    }

    fun deleteSelectedItems() {
        viewModelScope.launch {
            val current = collection.value ?: return@launch
            val items = current.items
            if (items.isNullOrEmpty()) return@launch
            val remaining = items.filterNot { it.selected }
            current.items = remaining
            // Set synchronously so observers drop the deleted rows before the repository write and
            // the reload run.
            collection.value = current
            TalmeTroRepository.getInstance()
                ?.updateItems(current.uuid, current.cache_id, remaining)
            refreshCollectionData()
            saveItems()
            selectionEnabled.postValue(false)
        }
    }
}
