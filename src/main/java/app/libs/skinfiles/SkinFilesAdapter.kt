/*
 * Feeds a RecyclerView from BaseListAdapter's items list. It creates a SkinFileViewHolder for each
 * LocalFileEntity entry and a LoadMoreItemViewHolder for anything else. The adapter-wide
 * selectionMode flag is passed into every bind, so changing it with setSelectionMode redraws all
 * rows. setItems likewise replaces the whole list and redraws it.
 */
package app.libs.skinfiles

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity

/**
 * What: Adapter for local files with selection rings + selection mode.
 */
class SkinFilesAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : BaseListAdapter() {

    private var selectionMode: Boolean = false

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not an entity gets view type -1 and therefore a
        // LoadMoreItemViewHolder.
        return when (items[position]) {
            is LocalFileEntity -> 100
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 100) {
            SkinFileViewHolder.create(parent, glideRequests, onItemClickListener)
        } else {
            LoadMoreItemViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Other holder types receive no data here.
        when (holder) {
            is SkinFileViewHolder -> {
                if (items[position] is LocalFileEntity) {
                    holder.bind(items[position] as LocalFileEntity, selectionMode)
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun createDiffCallback(_items: List<Any>): DiffUtil.Callback {
        // The current items are the old list and _items is the incoming one.
        return SkinFilesDiffCallback(items, _items)
    }

    @JvmName("setItemList")
    fun setItems(list: List<Any>?) {
        items.clear()
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    fun setSelectionMode(enabled: Boolean) {
        // An unchanged flag returns early, so no full rebind happens.
        if (selectionMode == enabled) return
        selectionMode = enabled
        notifyDataSetChanged()
    }
}
