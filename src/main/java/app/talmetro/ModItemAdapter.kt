/*
 * Shows a list of mod items in a RecyclerView, capped at five rows, and binds each row to a
 * ModItemViewHolder built with the shared Glide requests and click listener. setItems keeps the
 * full list but diffs only the first five entries with ModItemDiffCallback, then dispatches the
 * result through the base adapter's update callback. Every row uses the same constant view type.
 */
package app.talmetro

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import app.talmetro.items.ModItemViewHolder
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel

class ModItemAdapter(private val glideRequests: GlideRequests,
                              private val onItemClickListener: ItemClickListener) : BaseListAdapter() {

    override fun getItemCount(): Int {
        // Caps the visible rows at five; eight stored items show five rows, while three stored
        // items show three.
        return if (items.size <= 5) items.size else 5
    }

    override fun getItemViewType(position: Int): Int {
        return 100
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModItemViewHolder
            = ModItemViewHolder.FACTORY.create(parent,glideRequests,onItemClickListener)

    @JvmName("setItemList")
    fun setItems(items: List<ModItemModel>?) {
        // A null or empty list skips diffing entirely and clears every row with a full refresh.
        if (items.isNullOrEmpty()) {
            this.items.clear()
            notifyDataSetChanged()
            return
        }

        // The callback receives only the first five items of each list, the rows shown, and
        // the diff finishes before the stored list is cleared and refilled.
        val diffResult = DiffUtil.calculateDiff(ModItemDiffCallback(this.items.take(5), items.take(5)))
        this.items.clear()
        this.items.addAll(items)
        diffResult.dispatchUpdatesTo(updateCallback)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ModItemViewHolder) return
        // The cast throws if the stored element is not a ModItemModel; setItems itself only ever
        // adds ModItemModel elements.
        val item = items[position] as ModItemModel
        holder.bind(item, false)
    }
}
