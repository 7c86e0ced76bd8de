/*
 * Holds the state of a skin editor screen as LiveData: the selected category, the thumbnail
 * models, the background image and a saving flag. On creation it restores the stored background,
 * or the first available one if none is stored, then waits briefly and loads the skin category.
 * Picking another category cancels the running load and starts a new one. Saving takes two calls:
 * setSkinName raises the saving flag, then fileSaved swaps in the new files, inserts or updates
 * the record and emits a success event.
 */
package app.skin.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.repository.CategoryRepository
import app.repository.DataCacheRepository
import app.repository.LocalFileRepository
import app.repository.BelbeNexRepository
import com.cytetra.mcpe.craftmaster.repository.model.ItemFileCached
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import event.CommandEvent
import event.EventAction
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BelbeNexViewModel : BaseViewModel() {

    val partState = MutableLiveData<SkinCategory>(SkinCategory.skin)
    val models = MutableLiveData<List<BelbeNexModel>>(arrayListOf())
    val savingState = MutableLiveData<Boolean>(false)
    val background = MutableLiveData<String>()

    /**
     * Keeps one thumbnail load at a time, because loadThumbs cancels the job held here before it
     * starts another.
     */
    private var loadThumbsJob: Job? = null
    var loading = false
    /**
     * True when the last page came back full, and reset at the start of each load.
     */
    var hasMore = false

    init {
        viewModelScope.launch {
            val bg = DataCacheRepository.getInstance()?.getBelbeNexBackground()

            if (bg.isNullOrBlank()) {
                val bgList = CategoryRepository.getInstance()?.backgrounds
                background.postValue(bgList?.firstOrNull())
            } else {
                background.postValue(bg)
            }


            delay(350)
            loadThumbs(SkinCategory.skin)
        }

    }

    /**
     * Requests 2000 entries at a time, using the page value as an offset (0, 2000, 4000, and so
     * on), and appends further pages every two seconds.
     */
    private suspend fun loadThumbs(part: SkinCategory){
        loadThumbsJob?.cancel()

        loadThumbsJob = viewModelScope.launch {
            loading = false
            hasMore = false

            val pageCount = 2000
            var page = 0

            val list = BelbeNexRepository.getInstance()
                ?.getSkinEditors(part.name, page,pageCount) ?: return@launch

            // The list always starts with an "empty" entry
            val combinedList = list.toMutableList()
            combinedList.add(
                0,BelbeNexModel(
                    -1,
                    "empty",
                    "textures/5cd5b8c3-7d03-4acb-8cc2-f4853fffe757.png",
                    "textures/5cd5b8c3-7d03-4acb-8cc2-f4853fffe757.png",false
                )
            )

            // The first page is shown with the placeholder entry in front.
            models.value = combinedList

            // For example, 2000 results set this to true and a further page is fetched, while 1999
            // results end the load here.
            hasMore = list.size >= pageCount

            if (!hasMore) return@launch

            // Further pages are fetched with a pause between them
            delay(2000)
            if (hasMore) {
                page += pageCount
                var list2 =
                    BelbeNexRepository.getInstance()
                        ?.getSkinEditors(part.name, page,pageCount) ?: return@launch
                // Each pass appends to the same mutable list and publishes it again, so observers
                // get everything loaded so far.
                do {
                    combinedList.addAll(list2)
                    loading = true
                    models.value = combinedList

                    // A short page means the data is exhausted; a null repository result also ends
                    // the loop.
                    if (list2.size < pageCount || !hasMore) break

                    page += pageCount
                    delay(2000)

                    if (!hasMore) break

                    list2 = BelbeNexRepository.getInstance()
                        ?.getSkinEditors(part.name, page,pageCount) ?: break

                } while (true)
            }
        }


    }

    /**
     * Sets the category first, then restarts the thumbnail load for it.
     */
    fun modelTypeSelected(part: SkinCategory) {
        viewModelScope.launch {
            partState.value = part
            loadThumbs(part)
        }
    }

    /**
     * Stays null until the first save, then holds the id of the stored record.
     */
    var entityId: Int? = null
    var skinName: String? = null
        private set
    var localFile: LocalFileEntity? = null

    var skinItem: SkinItemModel? = null
    var item: ItemFileCached? = null

    /**
     * The saving flag set here is cleared by fileSaved once the record is written.
     */
    fun setSkinName(skinName: String) {
        this.skinName = skinName
        savingState.value = true
    }

    override fun onCleared() {
        loadThumbsJob?.cancel()
        super.onCleared()
    }

    /**
     * The UI updates at once, while the choice is persisted in the background.
     */
    fun changeBackground(image: String) {
        background.value = image
        viewModelScope.launch {
            DataCacheRepository.getInstance()?.changeBelbeNexBackground(image)
        }
    }

    fun fileSaved(file: String, thumb: String) {
        viewModelScope.launch {
            localFile?.let {
                try {
                    // The previous files of an edited skin are replaced by the new ones.
                    File(it.file).delete()
                    it.preview?.let { p -> File(p).delete() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            localFile =
                LocalFileEntity(entityId ?: 0, skinName!!, file, thumb, 3)

            if (entityId == null) {
                // The new record's id makes a later save in this session update it.
                entityId = LocalFileRepository.getInstance()?.saveFile(localFile!!)?.toInt()
            } else {
                LocalFileRepository.getInstance()
                    ?.updateFileDetails(localFile!!.fileId, skinName!!, file, thumb)
            }


            // The event carries the entity that was just saved.
            events.value = CommandEvent(EventAction.SUCCESS, localFile!!)
            savingState.value = false
        }

    }

}
