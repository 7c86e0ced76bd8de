/*
 * Keeps the list of local skin files and a selection-mode flag for the library screen.
 * toggleSelection flips one entry's selected flag and switches selection mode on, while
 * clearSelection unflags every entry and switches it off. deleteSelectedItems removes each flagged
 * entry's file and database row, turns selection mode off, then calls refresh. refresh reloads the
 * whole list from LocalFileRepository after a short delay.
 */
package app.libs.skinfiles

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import app.repository.LocalFileRepository
import app.norvatra.NorvaTraBuilder
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * What: ViewModel for Local Library Skin Files.
 * Handles selection + delete selected items (file + DB entry).
 */
class LibSkinFilesViewModel : ListViewModel() {

    /**
     * Turned on by the first selection in toggleSelection and turned off only by clearSelection or
     * deleteSelectedItems. Deselecting the last flagged item leaves it on.
     */
    private val selectionEnabled = MutableLiveData(false)

    fun toggleSelection(entity: LocalFileEntity?) {
        if (entity == null) return
        val current = itemsLive.value ?: return
        val cur = current.toMutableList()
        // Entries are matched by fileId and non-entity entries are skipped. An id that is not in
        // the list leaves the list untouched.
        val idx = cur.indexOfFirst { it is LocalFileEntity && it.fileId == entity.fileId }
        if (idx < 0) return

        val old = cur[idx] as LocalFileEntity
        val newItem = old.copy().apply { selected = !selected }

        if (newItem.selected && (selectionEnabled.value == null || selectionEnabled.value == false)) {
            selectionEnabled.value = true
        }

        cur[idx] = newItem
        itemsLive.postValue(cur)
    }

    fun clearSelection() {
        val cur = itemsLive.value?.map {
            if (it is LocalFileEntity) {
                it.selected = false
            }
            it
        }
        if (cur != null) {
            itemsLive.postValue(cur.toMutableList())
        }
        selectionEnabled.postValue(false)
    }

    fun getSelectedCount(): Int {
        // While selection mode is off this reports 0, even if some entries still carry selected =
        // true.
        if (selectionEnabled.value == null || selectionEnabled.value == false) return 0
        val list = itemsLive.value ?: return 0
        if (list.isEmpty()) return 0
        return list.count { it is LocalFileEntity && it.selected }
    }

    fun getSelectionMode(): MutableLiveData<Boolean> = selectionEnabled

    /**
     * Delete selected files:
     * - Deletes the stored file of each selected item
     * - Deletes DB row(s)
     */
    fun deleteSelectedItems() {
        viewModelScope.launch {
            val current = itemsLive.value ?: return@launch
            val selectedItems = arrayListOf<LocalFileEntity>()
            current.onEach { item ->
                if (item is LocalFileEntity && item.selected == true) {
                    selectedItems.add(item)
                }
            }
            selectedItems.forEach { item ->
                if (item is LocalFileEntity) {
                    // delete file
                    val context = MCApplication.instance ?: return@launch
                    val f = NorvaTraBuilder.getExternalFile(context, item.file)
                    if (f?.exists() == true) {
                        f.delete()
                    }
                    // delete in db
                    LocalFileRepository.getInstance()?.deleteFile(item.fileId)
                }
            }
            // Runs after the flagged items are processed. refresh then replaces the list with the
            // repository's current rows once its 200 ms wait is over.
            getSelectionMode().postValue(false)
            refresh()
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Waits 200 ms before reading the repository, then posts the full list. The !! throws
            // if getInstance() returns null.
            delay(200)
            val list = LocalFileRepository.getInstance()!!.getAllFiles()
            itemsLive.postValue(copyOf(list))
        }
    }
}
