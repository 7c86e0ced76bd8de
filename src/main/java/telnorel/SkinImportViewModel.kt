/*
 * Copies picked images into app-private skin files on the IO dispatcher, then publishes one model
 * per copied file through skins. The screen renders each skin and reports its preview path through
 * updatePreview. importSkins then stores every listed skin under the name remembered in names and
 * sets importState to DONE, so loadSkins must finish first.
 */
package telnorel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.constants.LoadState
import app.norvatra.NorvaTraBuilder
import app.repository.LocalFileRepository
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/**
 * Skin importer: copies the picked PNG files into the app's skins folder, takes the rendered
 * preview of each, then saves them as local skin files (type 3).
 */
class SkinImportViewModel(application: Application) : AndroidViewModel(application) {

    private val skins = MutableLiveData<List<BelbeNexModel>>()
    private val importState = MutableLiveData(LoadState.NONE)
    /**
     * Display names keyed by the copied file's path, filled in while copying.
     */
    private val names = HashMap<String, String>()

    fun getSkins(): LiveData<List<BelbeNexModel>> = skins

    fun getImportState(): LiveData<LoadState> = importState

    fun loadSkins(uris: List<String>) {
        val context = getApplication<Application>()
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                uris.mapNotNull { uri ->
                    val source = Uri.parse(uri)
                    // A random file name keeps imports of files with the same name apart; when no
                    // skin file is available the uri is skipped.
                    val target = NorvaTraBuilder.getSkinFile(context, "${UUID.randomUUID()}.png") ?: return@mapNotNull null
                    try {
                        target.parentFile?.mkdirs()
                        // A uri without a scheme, or with the file scheme, is read as a plain
                        // path. Any copy that throws drops that uri from the list.
                        val input = if (source.scheme == null || source.scheme == "file") File(source.path!!).inputStream()
                        else context.contentResolver.openInputStream(source) ?: return@mapNotNull null
                        input.use { i -> target.outputStream().use { i.copyTo(it) } }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@mapNotNull null
                    }
                    names[target.path] = File(source.path ?: uri).nameWithoutExtension.ifBlank { "Skin" }
                    BelbeNexModel(0, "none", "", target.path, false)
                }
            }
            skins.value = list
        }
    }

    fun updatePreview(skin: BelbeNexModel, preview: String) {
        skin.thumb = preview
        // Setting the same list again makes LiveData notify its observers of the changed thumb.
        skins.value = skins.value
    }

    fun importSkins() {
        viewModelScope.launch {
            skins.value.orEmpty().forEach {
                LocalFileRepository.getInstance().saveFile(
                    LocalFileEntity(0, names[it.file] ?: "Skin", it.file, it.thumb, 3)
                )
            }
            importState.value = LoadState.DONE
        }
    }
}
