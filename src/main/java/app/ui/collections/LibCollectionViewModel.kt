/*
 * Loads all entities from the repository in viewModelScope and publishes them as the list's items.
 */
package app.ui.collections

import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity
import app.repository.TalmeTroRepository
import kotlinx.coroutines.launch

class LibCollectionViewModel : ListViewModel() {

    fun fetch() {
        viewModelScope.launch {
            val items = TalmeTroRepository.getInstance().getAll();
            val newList = mutableListOf<TalmeTroEntity>();
            // A null or empty result still publishes an empty list. The assignment runs on the
            // main thread that viewModelScope uses.
            if (!items.isNullOrEmpty()) {
                newList.addAll(items);
            }

            itemsLive.value = copyOf(newList);
        }
    }
}
