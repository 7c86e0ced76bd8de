/*
 * Holds the library's mod file list and its selection state. refresh loads entities from
 * ModItemRepository into itemsLive. toggleSelection and deselectAll rewrite that list to change
 * selection flags. deleteSelectedItems and importFile change the repository and then call refresh
 * to reload. hasSelection is raised in toggleSelection and lowered by deselectAll and
 * deleteSelectedItems.
 */
package ui.modfiles

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.repository.ModItemRepository
import com.cytetra.mcpe.craftmaster.repository.model.ItemFile
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity
import java.io.File
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LibModsFilesViewModel : ListViewModel() {

    val hasSelection = MutableLiveData(false)

    fun toggleSelection(item: ModItemEntity?) {
        if (item == null) return
        val list = itemsLive.value?.toMutableList() ?: return
        // Matches by uuid rather than by reference, so an item from an older list still finds its
        // current entry; an unknown item leaves the list untouched.
        val index = list.indexOfFirst { it is ModItemEntity && it.uuid == item.uuid }
        if (index < 0) return

        val current = list[index] as ModItemEntity
        // The entry is replaced by a copy with the flag flipped, so the posted list holds a new
        // object at that index; for example, toggling an unselected item at index 1 puts a
        // selected copy there and raises hasSelection if it was false.
        val copy = current.copy()
        copy.selected = !copy.selected
        if (copy.selected && (hasSelection.value ?: false) == false) hasSelection.value = true
        list[index] = copy

        itemsLive.postValue(list)
    }

    fun deselectAll() {
        val updated = itemsLive.value?.map { item ->
            if (item is ModItemEntity) {
                item.selected = false
            }
            item
        }
        if (updated != null) itemsLive.postValue(updated.toMutableList())
        hasSelection.postValue(false)
    }

    fun deleteSelectedItems() {
        viewModelScope.launch {
            // Works on the list as it stands when the coroutine runs. Each selected entry has its
            // files deleted from disk first and then its record removed by uuid, which throws if
            // uuid is null.
            val items = itemsLive.value ?: return@launch
            items.filter { it is ModItemEntity && it.selected }.forEach {
                if (it is ModItemEntity) {
                    val modItem = it
                    // Files are deleted from disk before the database record is removed.
                    modItem.files?.takeIf { it.isNotEmpty() }?.forEach { file ->
                        File(file.path).delete()
                    }
                    ModItemRepository.getInstance()?.deleteModItemByUuid(modItem.uuid!!)
                }
            }
            hasSelection.postValue(false)
            // Deleted entries disappear through this reload rather than by editing itemsLive here.
            refresh()
        }
    }

    fun getSelectedCount(): Int {
        // Returns 0 whenever hasSelection is not true, even if some entries still carry the
        // selected flag.
        if (hasSelection.value == true && !itemsLive.value.isNullOrEmpty()) {
            return itemsLive.value!!.count { it is ModItemEntity && it.selected }
        } else return 0
    }

    fun importFile(file: File, name: String) {
        viewModelScope.launch {
            val itemFile = ItemFile(UUID.randomUUID().toString(), file.absolutePath)
            val item = ModItemEntity(
                0,
                -1,
                name,
                -99,
                null,
                arrayListOf(),
                "",
                false,
                0, 0, 0,
                Date().time,
                uuid = UUID.randomUUID().toString(),
                files = arrayListOf(itemFile)
            )
            ModItemRepository.getInstance()?.addModItemEntity(item)
            refresh()
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Waits 200 ms, then posts the repository's entities for -99, or an empty list when
            // there is no repository instance.
            delay(200)
            val files =
                ModItemRepository.getInstance()?.getModItemEntities(-99)?.toMutableList()
                    ?: mutableListOf()
            itemsLive.postValue(files)
        }
    }
}
