/*
 * Loads the featured skin sections for the skins tab and publishes them as one list. refresh marks
 * the state as refreshing and fetches the sections. It keeps only sections whose type has content
 * to show, then frames them with fixed header, search-box and "create new skin" entries.
 * Afterwards it posts the list and clears the state.
 */
package skin.adapter

import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import app.norvatra.LogTag
import skin.adapter.SkinAdapter.SkinSectionType
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel
import kotlinx.coroutines.launch

class SkinTabViewModel : ListViewModel() {

    fun refresh() {
        viewModelScope.launch {
            state.value = LoadState.REFRESHING
            // A failed request is printed and treated like an empty response, so the tab still
            // shows its fixed entries.
            val response: ResponseList<SkinFeaturedItemModel>? = try {
                repository.getSkinFeatured()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val items: MutableList<SkinFeaturedItemModel> = if (response == null || response.data.isNullOrEmpty()) {
                mutableListOf<SkinFeaturedItemModel>().apply {
                    add(SkinFeaturedItemModel(SkinSectionType.HEADER.name, "Skins"))
                    add(SkinFeaturedItemModel(SkinSectionType.ACTIONS.name, "SearchBox"))
                }
            } else {
                val data = response.data!!
                data
                    .filter { it->
                        when (it.type) {
                        "tag_list" -> {
                            LogTag.log("-->>> ${it.type} | ${it.items} | ${it.categories}")
                            !it.categories.isNullOrEmpty()
                        }
                        "list" -> !it.items.isNullOrEmpty()
                        "cards" -> !it.items.isNullOrEmpty()
                        else -> false
                    }
                }.toMutableList().apply {
                    // The header and search box always occupy indexes 0 and 1.
                    add(0, SkinFeaturedItemModel(SkinSectionType.HEADER.name, "Skins"))
                    add(1, SkinFeaturedItemModel(SkinSectionType.ACTIONS.name, "SearchBox"))
                }
            }
            items.apply {
                // With at least one section, the entry lands at index 3, e.g. header, actions, A,
                // B becomes header, actions, A, create, B. With no sections (size 2), it is
                // appended at index 2.
                if (size > 3)
                    add(3, SkinFeaturedItemModel(SkinSectionType.CREATE_NEW_SKIN.name, "Create New Skin"))
                else
                    add(SkinFeaturedItemModel(SkinSectionType.CREATE_NEW_SKIN.name, "Create New Skin"))
            }
            // Publishes a copy, so the list posted to itemsLive is a different instance from the
            // local one.
            itemsLive.value = items.toMutableList()
            state.value = LoadState.NONE
        }
    }
}
