/*
 * Compares two snapshot lists for DiffUtil: entries that are not both sections match only when
 * equal, and any matched pair keeps its contents only when equal.
 */
package app.adapter

import androidx.recyclerview.widget.DiffUtil
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel

/**
 * Diffs the skins tab's sections: a section is the same row when its type and title match.
 */
class SkinFeaturedDiffCallback(
    private val oldList: List<Any>,
    private val newList: List<Any>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        if (oldItem is SkinFeaturedItemModel && newItem is SkinFeaturedItemModel) {
            // A section with the same type and title but other data is thus reported as changed in
            // place, not removed and inserted.
            return oldItem.type == newItem.type && oldItem.title == newItem.title
        }
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
