/*
 * Holds the saved skins and a selection mode used to pick several skins for deletion.
 * toggleSelection flips the selected flag of the item whose uuid matches and turns selection mode
 * on when an item becomes selected. clearSelection unselects every item and turns the mode off.
 * deleteSelected deletes each selected skin's external file, calls the repository with the skin's
 * uuid, leaves selection mode and reloads the list through refresh.
 */
package app.skin

import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.repository.SkinItemRepository
import app.norvatra.NorvaTraBuilder
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LibSkinViewModel : ListViewModel() {
    
    /**
     * Starts as false, and the code treats null the same as false.
     */
    private val selectionMode: androidx.lifecycle.MutableLiveData<Boolean> = androidx.lifecycle.MutableLiveData(false)

    fun toggleSelection(model: SkinItemModel?) {
        model ?: return
        val currentItems = itemsLive.value ?: return
        // Items are matched by uuid, not by identity, so a model from another list still finds its
        // entry.
        val index = currentItems.indexOfFirst { it is SkinItemModel && it.uuid == model.uuid }
        if (index >= 0) {
            val item = currentItems[index] as SkinItemModel
            item.selected = !item.selected
            
            // if selecting, force selection mode
            if (item.selected && (selectionMode.value == null || selectionMode.value == false)) {
                selectionMode.value = true
            }
            // The same list is reassigned after its item was changed in place, so that observers
            // are notified.
            itemsLive.value = currentItems
        }
    }

    fun clearSelection() {
        val currentItems = itemsLive.value
        if (currentItems != null) {
            // map changes the flags on the existing items, and the copy is published so observers
            // receive a new list.
            val newItems = currentItems.map { 
                if (it is SkinItemModel) it.selected = false
                it
            }
            itemsLive.value = newItems.toMutableList()
        }
        selectionMode.value = false
    }

    fun deleteSelected() {
        viewModelScope.launch {
            val currentItems = itemsLive.value ?: return@launch
            val selectedItems = currentItems.filter { it is SkinItemModel && it.selected }
            
            selectedItems.forEach { item ->
                if (item is SkinItemModel) {
                    val context = MCApplication.instance ?: return@launch
                    val file = NorvaTraBuilder.getExternalFile(context, item.file)
                    if (file != null && file.exists()) {
                        file.delete()
                    }
                    SkinItemRepository.getInstance()?.countSkinItems(item.uuid)
                }
            }
            
            getSelectionMode().value = false
            refresh()
        }
    }

    fun countSelected(): Int {
        // While selection mode is off the count is 0, even if some items still have selected set.
        if (selectionMode.value == null || selectionMode.value == false) return 0
        val currentItems = itemsLive.value
        return if (currentItems.isNullOrEmpty()) 0 
               else currentItems.count { it is SkinItemModel && it.selected }
    }

    fun getSelectionMode(): androidx.lifecycle.MutableLiveData<Boolean> = selectionMode

    fun refresh() {
        viewModelScope.launch {
            // Waits 200 ms, then reloads every skin from the repository and publishes the result
            // through copyOf.
            delay(200)
            val repository = SkinItemRepository.getInstance()!!
            val skins = repository.getAllSkinItems()
            itemsLive.value = copyOf(skins)
        }
    }
}
