/*
 * Compares two snapshot lists for DiffUtil; rows that are not both UserModel match only by
 * equality, and contents always compare by equality, so a user whose other fields change but whose
 * id stays is redrawn in place.
 */
package app.adapter

import androidx.recyclerview.widget.DiffUtil
import com.cytetra.mcpe.craftmaster.repository.model.UserModel

class UserDiffCallback(
    private val oldList: List<Any>,
    private val newList: List<Any>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Two users are the same row when their ids match.
        if (oldItem is UserModel && newItem is UserModel) return oldItem.id == newItem.id
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
