/*
 * Feeds a mixed list to a RecyclerView through BaseListAdapter. ModItemModel entries get view type
 * 100 and are created and bound here, while every other type is left to the base class for
 * creation and binding.
 */
package app.zenmerio

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.talmetro.ModItemDiffCallback
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel

class CollectionAdapter(
        private val glideRequests: GlideRequests,
        private val onItemClickListener: ItemClickListener
) : BaseListAdapter() {

    /**
     * Compares the adapter's current items with the incoming list to compute the update.
     */
    override fun createDiffCallback(items: List<Any>): DiffUtil.Callback = ModItemDiffCallback(this.items, items)

    override fun getItemViewType(position: Int): Int {
        items[position].also {
            // Any item that is not a ModItemModel maps to 103, which onCreateViewHolder passes on
            // to the base class.
            return when (it) {
                is ModItemModel -> 100
                else -> 103
            }
        }
    }

    private fun bindModItem(holder: ModItemViewHolder, position: Int) {
        // A position whose item is not a ModItemModel is left unbound.
        items[position].takeIf { it is ModItemModel }?.let { (it as ModItemModel).also {  holder.bind(it) }}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ModItemViewHolder) bindModItem(holder, position) else super.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        100 -> ModItemViewHolder.create(parent, glideRequests, onItemClickListener)
        else -> super.onCreateViewHolder(parent, viewType)
    }
}
