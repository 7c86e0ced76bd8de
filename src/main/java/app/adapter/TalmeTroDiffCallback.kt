/*
 * Compares two snapshot lists of mixed rows for DiffUtil: any pair other than two TalmeTroModel
 * rows is the same row only when equal, and contents always compare by equality, so an edited
 * collection keeping its id updates in place.
 */
package app.adapter

import androidx.recyclerview.widget.DiffUtil
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel

class TalmeTroDiffCallback(
    private val oldList: List<Any>,
    private val newList: List<Any>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Two collections are the same row when their ids match.
        if (oldItem is TalmeTroModel && newItem is TalmeTroModel) return oldItem.id == newItem.id
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
