package app.zenmerio

import androidx.lifecycle.viewModelScope
import app.constants.LoadState
import app.talmetro.TalmeTroDetailViewModel
import app.repository.TalmeTroRepository
import app.repository.ModItemRepository
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import com.cytetra.mcpe.craftmaster.repository.model.toModel
import kotlinx.coroutines.launch

class ModItemPickerViewModel : TalmeTroDetailViewModel() {

    // The item search query and the active tab.
    var searchQuery: String? = null

    /** Tab to show — "tab_items" (default) for the mod library, anything else for search. */
    var selectedTab: String = "tab_items"

    /**
     * Adds [item] to the collection if it isn't present, otherwise removes it.
     * Does nothing while no collection is loaded.
     */
    fun addItemToCollection(item: ModItemModel, position: Int?) {
        viewModelScope.launch {
            // Runs only while a collection is loaded; the list is copied so the collection's own
            // list is replaced rather than edited in place.
            val model = collection.value ?: return@launch
            val list = model.items?.toMutableList() ?: mutableListOf()
            // An item counts as present when its non-blank uuid matches or its positive id
            // matches, so a zero or negative id never matches on id.
            val index = list.indexOfFirst {
                (!it.uuid.isNullOrBlank() && it.uuid == item.uuid) || (it.id > 0 && it.id == item.id)
            }
            if (index >= 0) {
                FirebaseTracker.logItemEvent("col_unpick_mod_item", null, position, null, item.name, item.uuid)
                list.removeAt(index)
            } else {
                FirebaseTracker.logItemEvent("col_pick_mod_item", null, position, null, item.name, item.uuid)
                // New picks go to the front of the collection.
                list.add(0, item)
            }
            model.items = list
            // Update the observed collection in memory.
            collection.value = model
            // Refresh the visible tab so the selection highlight updates.
            if (selectedTab == "tab_items") refreshLibItems()
            else itemsLive.value?.let { if (it.isNotEmpty()) applySelection(it) }
        }
    }

    /** Marks each item's `selected` from the in-memory collection and publishes the list. */
    fun applySelection(list: List<Any>) {
        val model = collection.value ?: return
        itemsLive.value = copyOf(list
            .filterIsInstance<ModItemModel>()
            .map {
                // A null item list gives -1, which fails the >= 0 test, so nothing is marked
                // selected.
                val selected = model.items?.indexOfFirst { item ->
                    if (!item.uuid.isNullOrBlank()) item.uuid == it.uuid
                    else item.id == it.id
                } ?: -1 >= 0
                // Only items whose flag changes are copied; unchanged items keep their identity.
                if (selected != it.selected) it.copy().also { item -> item.selected = selected } else it
            })
    }

    /** Re-evaluates `selected` after the collection changed, without a network call. */
    fun reapplyItems() {
        val current = itemsLive.value
        if (!current.isNullOrEmpty()) applySelection(current)
    }

    /** Re-fetches the items for the active tab so their `selected` flag is fresh
     * after the collection changed. */
    fun refresh() {
        if (selectedTab == "tab_items") refreshLibItems() else refreshSearch()
    }

    /**
     * Re-reads the latest collection from the local DB and publishes it for the
     * tab highlight. [reapply] true: re-marks the visible list's `selected` flag
     * afterwards.
     */
    fun refreshCollectionData(reapply: Boolean) {
        viewModelScope.launch {
            val model = collection.value ?: return@launch
            // Resolve via the model's cache_id first, then fall back to uuid / id.
            val fromDb = TalmeTroRepository.getInstance()?.findByCacheId(model.cache_id)
                ?: if (model.uuid.isBlank())
                    TalmeTroRepository.getInstance()?.findByCollectionId(model.id)
                else
                    TalmeTroRepository.getInstance()?.findByName(model.uuid)
            // A miss keeps the in-memory collection as it is.
            if (fromDb != null)
                collection.value = fromDb.toModel()
            if (reapply) reapplyItems()
        }
    }

    /** Loads the mod items for the current [searchQuery] and marks each item's
     * `selected` flag from the collection. */
    fun refreshLibItems() {
        viewModelScope.launch {
            val all = ModItemRepository.getInstance().getModItems(searchQuery).toMutableList()
            applySelection(all)
        }
    }

    /** Runs the [searchQuery] against the API (the Search tab) and marks each
     * result's `selected` flag from the collection. Bails on blank/null query. */
    fun refreshSearch() {
        // Set before the launch so the refreshing state shows at once; a blank query resets it
        // without touching the current items.
        state.value = LoadState.REFRESHING
        viewModelScope.launch {
            val query = searchQuery
            if (query.isNullOrBlank()) {
                state.value = LoadState.NONE
                return@launch
            }
            val response: ResponseList<ModItemModel>? = try {
                repository.searchModItem(query, null)
            } catch (e: Exception) {
                e.printStackTrace()
                showError("Connection error. Unable to connect with the server. Please check your internet connection and try again!")
                state.value = LoadState.NONE
                return@launch
            }
            // A 5001 status shows the connection error and keeps the current items.
            if (response?.status == 5001) {
                showError("Connection error. Unable to connect with the server. Please check your internet connection and try again!")
                state.value = LoadState.NONE
                return@launch
            }
            state.value = LoadState.NONE
            val list = response?.data
            if (list.isNullOrEmpty()) {
                itemsLive.value = mutableListOf()
                return@launch
            }
            applySelection(list)
        }
    }
}
