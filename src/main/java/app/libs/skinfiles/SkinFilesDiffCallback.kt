/*
 * Tells DiffUtil how the adapter's current list relates to an incoming one. Entities are compared
 * field by field, including selected, so toggling a selection counts as a content change and that
 * row is rebound. Other entries fall back to equals.
 */
package app.libs.skinfiles

import androidx.recyclerview.widget.DiffUtil
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity

class SkinFilesDiffCallback(
    private val oldList: List<Any>,
    private val newList: List<Any>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * DiffUtil calls this only for pairs that areItemsTheSame has already matched.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        if (oldItem is LocalFileEntity && newItem is LocalFileEntity) {
            return oldItem.fileId == newItem.fileId &&
                    oldItem.name == newItem.name &&
                    oldItem.file == newItem.file &&
                    oldItem.preview == newItem.preview &&
                    oldItem.uuid == newItem.uuid &&
                    oldItem.updated == newItem.updated &&
                    oldItem.selected == newItem.selected
        }
        // Non-entity entries, and any mix of an entity with a non-entity, are compared with
        // equals.
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        return when {
            // Int entries are matched by value, and an Int never matches an entry that is not an
            // Int.
            oldItem is Int && newItem is Int -> {
                oldItem == newItem
            }

            oldItem !is Int && newItem !is Int -> {
                if (oldItem is LocalFileEntity && newItem is LocalFileEntity) {
                    true
                } else if (oldItem !is LocalFileEntity && newItem !is LocalFileEntity) {
                    true
                } else {
                    false
                }
            }

            else -> false
        }
    }
}
