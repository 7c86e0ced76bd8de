/*
 * Holds the previewed skin file and deletes or renames it through the LocalFileRepository
 * singleton inside viewModelScope. Each action quietly stops when no file is selected or no
 * repository instance exists.
 */
package skinfile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.repository.LocalFileRepository
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import kotlinx.coroutines.launch

class LibsSkinFilePreviewViewModel : BaseViewModel() {

    val selectedFile = MutableLiveData<LocalFileEntity>()

    fun setSelectedFile(file: LocalFileEntity) {
        selectedFile.value = file
    }

    fun delete() {
        viewModelScope.launch {
            val file = selectedFile.value ?: return@launch
            val fileRepo = LocalFileRepository.getInstance() ?: return@launch
            fileRepo.deleteFile(file.fileId)
        }
    }

    fun saveFileName(name: String) {
        viewModelScope.launch {
            val file = selectedFile.value ?: return@launch
            // Mutating the entity and setting it again lets observers see the new name before the
            // repository call.
            file.name = name
            selectedFile.setValue(file)

            val fileRepo = LocalFileRepository.getInstance() ?: return@launch
            fileRepo.renameFile(file.fileId, name)
        }
    }
}
