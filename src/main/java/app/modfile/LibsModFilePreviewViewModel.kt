/*
 * Keeps the currently previewed mod item in selectedItem and applies delete, description and
 * rename actions to it in viewModelScope coroutines. Each action returns early if no item has been
 * selected. Delete removes the item's listed file paths from disk, then deletes its repository row
 * by uuid. The two save actions change the held item in place, write the change to the repository
 * and post the same object back so observers refresh.
 */
package app.modfile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.constants.LoadState
import app.repository.ModItemRepository
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity
import kotlinx.coroutines.launch
import java.io.File

class LibsModFilePreviewViewModel : BaseViewModel() {

    val selectedItem = MutableLiveData<ModItemEntity>()

    fun setSelectedItem(item: ModItemEntity) {
        selectedItem.value = item
    }

    fun delete() {
        viewModelScope.launch {
            val item = selectedItem.value ?: return@launch
            val items = item.files
            if (!items.isNullOrEmpty()) {
                // Remove each file from disk now, before the repository row is deleted.
                items.forEach { file ->
                    File(file.path).delete()
                }
            }
            // The item's uuid must be non-null here, because !! throws otherwise; the same holds
            // in both save methods.
            ModItemRepository.getInstance().deleteModItemByUuid(item.uuid!!)
        }
    }

    fun saveDescription(description: String) {
        viewModelScope.launch {
            val item = selectedItem.value ?: return@launch
            state.value = LoadState.LOADING
            item.description = description
            // The uuid and the new description are passed together, so the stored row matches the
            // in-memory item.
            ModItemRepository.getInstance().updateModItemUuid(item.uuid!!, description)
            // The item was already changed in place, so posting the same instance again is what
            // notifies observers of selectedItem.
            selectedItem.value = item
            state.value = LoadState.DONE
            showToast("Saved description")
        }
    }

    fun saveFileName(name: String) {
        viewModelScope.launch {
            val item = selectedItem.value ?: return@launch
            item.name = name
            selectedItem.value = item
            ModItemRepository.getInstance().updateModItemTitle(item.uuid!!, name)
        }
    }

}
