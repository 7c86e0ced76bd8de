/*
 * Tells DiffUtil how two lists of possibly mixed elements differ. Pairs of ModItemModel are
 * matched by id and compared on a few fields, and any other pair falls back to equals for both
 * checks. ModItemAdapter builds one of these over the first five old and new items on each update.
 */
package app.talmetro

import androidx.recyclerview.widget.DiffUtil
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel

internal class ModItemDiffCallback(private val oldItems: List<Any?>,
                                   private val newItems: List<Any?>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        if (oldItem is ModItemModel && newItem is ModItemModel) {
            // Identity is the id alone, so an edited item that keeps its id is updated in place
            // rather than removed and reinserted.
            return oldItem.id == newItem.id
        }
        // Mixed or non-model pairs use equals; two nulls count as the same item.
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        if (oldItem is ModItemModel && newItem is ModItemModel) {
            // Only id, file and the selected flag that a toggle changes are compared, so changes to
            // other fields do not rebind the row.
            return oldItem.id == newItem.id && oldItem.file == newItem.file && oldItem.selected == newItem.selected
        }
        return oldItem == newItem
    }
}
