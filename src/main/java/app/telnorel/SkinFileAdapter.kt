/*
 * Feeds a mixed list to a RecyclerView, in which each BelbeNexModel entry becomes a skin file row
 * and any other entry becomes a load-more row. setItems replaces the whole backing list and
 * redraws every row. selectionEnabled is read only when a row is bound, so a change shows on rows
 * only after they are bound again.
 */
package app.telnorel

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel

class SkinFileAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : BaseListAdapter() {

    var selectionEnabled: Boolean = false

    override fun getItemCount(): Int = items.size

    /**
     * Anything other than BelbeNexModel gets -1, which onCreateViewHolder turns into a
     * LoadMoreItemViewHolder.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is BelbeNexModel -> 100
        else -> -1
    }

    @JvmName("setItemList")
    fun setItems(it: List<Any>?) {
        // Both branches clear the old list first; a null or empty argument leaves the adapter with
        // no rows, and every call ends in notifyDataSetChanged.
        if (!it.isNullOrEmpty()) {
            items.clear()
            items.addAll(it)
            notifyDataSetChanged()
        } else {
            items.clear()
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Load-more rows are not bound, and a row is bound only when its holder and item types
        // agree.
        if (holder is SkinFileViewHolder && items[position] is BelbeNexModel)
            holder.bind(items[position] as BelbeNexModel, selectionEnabled)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        100 -> SkinFileViewHolder.create(
            parent, glideRequests, onItemClickListener
        )
        else -> LoadMoreItemViewHolder.create(parent)
    }
}
