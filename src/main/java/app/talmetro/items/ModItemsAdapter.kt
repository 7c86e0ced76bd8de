/*
 * Adapter for a list in which ModItemModel entries get ModItemViewHolder rows and every other
 * entry type is left to BaseListAdapter. A selectionMode flag is passed into each bind and
 * triggers a full rebind when it changes. submitItems replaces the backing list, applying either a
 * DiffUtil result or a full reset for an empty list.
 */
package app.talmetro.items

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.talmetro.ModItemDiffCallback
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel

class ModItemsAdapter(
    val glideRequests: GlideRequests,
    val onItemClickListener: ItemClickListener
) : BaseListAdapter() {
    /**
     * Changing this rebinds every visible row so each one shows or hides its selection icon.
     * Setting the same value again does nothing.
     */
    var selectionMode: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            notifyDataSetChanged()
        }

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a ModItemModel gets 103. That type is not handled here, so its
        // holder comes from the base class.
        return if (items[position] is ModItemModel) {
            // mod item row
            100
        } else {
            103
        }
    }

    fun bindModItemViewHolder(viewHolder: ModItemViewHolder, pos: Int) {
        val item = items[pos]
        // Guards against a type mismatch between the holder and the entry now at this position;
        // the holder is then left unbound.
        if (item !is ModItemModel) return
        viewHolder.bind(item, selectionMode)
    }

    fun submitItems(itemList: List<Any>) {
        // An empty list skips diffing and clears everything in one full notification.
        if (itemList.isEmpty()) {
            items.clear()
            notifyDataSetChanged()
            return
        }

        // The diff must be calculated before the old list is cleared, because the callback
        // compares both lists. It runs synchronously on the calling thread.
        val diffResult = DiffUtil.calculateDiff(ModItemDiffCallback(items, itemList))
        items.clear()
        items.addAll(itemList)
        diffResult.dispatchUpdatesTo(updateCallback)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ModItemViewHolder -> bindModItemViewHolder(holder, position)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            100 -> {
                ModItemViewHolder.FACTORY.create(parent, glideRequests, onItemClickListener)
            }

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
}
