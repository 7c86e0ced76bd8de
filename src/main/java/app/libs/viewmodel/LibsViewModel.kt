/*
 * Builds a new collection entity and inserts it inside viewModelScope, then hands the insert
 * result, which may be null, to the caller's callback.
 */
package app.libs.viewmodel

import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.repository.CategoryRepository
import app.repository.TalmeTroRepository
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity
import kotlinx.coroutines.launch
import java.util.Date

class LibsViewModel : ListViewModel() {

    fun createCollection(name: String, hasPublic: Boolean, onAdded: (TalmeTroEntity?) -> Unit) {
        viewModelScope.launch {
            val timestamp = Date()
            // One Date supplies the first, fourth and fifth arguments, so all three hold the same
            // millisecond value.
            val modCol =
                TalmeTroEntity(timestamp.time, -1, name, timestamp.time, timestamp.time, 0, "")
            modCol.hasPublic = hasPublic
            modCol.createdBy = CategoryRepository.getInstance().user
            var result = TalmeTroRepository.getInstance()?.insert(modCol)
            // This hook runs before the callback on every launch, whether or not the insert
            // returned an entity.
            onCollectionCreated()
            onAdded(result)
        }
    }

    fun onCollectionCreated() {

    }
}
