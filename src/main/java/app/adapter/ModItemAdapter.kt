/*
 * Shows one section's mod items with a single row kind: every position reports the constructor's
 * itemType, onCreateViewHolder builds the holder class that code picks, and onBindViewHolder
 * dispatches on the holder's class. setItems replaces the list and rebinds all rows.
 */
package app.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.home.BannerItemViewHolder
import app.home.ModItemViewHolder
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel

/**
 * Mod items of one section. itemType is the code the rows report on click, and it picks the row:
 * 1 = banner card, 7 = grid cell, any other = the mod card of ui.holders.
 */
class ModItemAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener,
    private val itemType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable; a direct change shows only after the adapter is notified.
     */
    val items = mutableListOf<ModItemModel>()

    fun setItems(newItems: List<ModItemModel>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> BannerItemViewHolder.create(parent, glideRequests, onItemClickListener)
            // The imported app.home ModItemViewHolder, a different class from the fully qualified
            // one used for other codes.
            7 -> ModItemViewHolder.create(parent, glideRequests, onItemClickListener)
            else -> app.ui.holders.ModItemViewHolder.create(parent, glideRequests, onItemClickListener, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch binds the same ModItemModel; only the holder class differs.
        when (holder) {
            is BannerItemViewHolder -> holder.bind(items[position])
            is ModItemViewHolder -> holder.bind(items[position])
            is app.ui.holders.ModItemViewHolder -> holder.bind(items[position])
        }
    }
}
