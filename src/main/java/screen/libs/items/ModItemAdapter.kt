/*
 * Feeds a RecyclerView from the items list of the base adapter. ModItemModel entries become
 * ModItemViewHolder rows, and any other entry becomes a load-more row. The selectionEnabled flag
 * is shared by the whole adapter and handed to every bind. Changing the item list or the flag
 * redraws the whole list.
 */
package screen.libs.items

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel

class ModItemAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener,
) : BaseListAdapter() {
    private var selectionEnabled = false

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a ModItemModel gets -1, which onCreateViewHolder maps to the
        // load-more holder.
        val item = items[position]
        return if (item is ModItemModel) {
            VIEW_TYPE_ITEM
        } else {
            -1
        }
    }

    @Suppress("UNCHECKED_CAST")
    @JvmName("setItemList")
    fun setItems(newItems: List<Any>?) {
        // The list is cleared first, so null or empty input leaves the adapter empty.
        items.clear()
        if (newItems.isNullOrEmpty()) {
            notifyDataSetChanged()
        } else {
            items.addAll(newItems as Iterable<Any>)
            notifyDataSetChanged()
        }
    }

    fun setSelectionEnabled(enabled: Boolean) {
        // Returns early when the value is unchanged, which avoids a needless full redraw.
        if (selectionEnabled == enabled) {
            return
        }
        selectionEnabled = enabled
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Load-more rows are left unbound.
        if (holder is ModItemViewHolder && items[position] is ModItemModel) {
            holder.bind(items[position] as ModItemModel, selectionEnabled)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_ITEM) {
            ModItemViewHolder.create(parent, glideRequests, onItemClickListener)
        } else {
            LoadMoreItemViewHolder.create(parent)
        }
    }

    companion object {
        private const val VIEW_TYPE_ITEM = 100
    }
}
