/*
 * Feeds a RecyclerView from the items list of BaseListAdapter, using ModItemViewHolder for
 * ModItemEntity entries and the load-more holder for any other entry. Whether rows show their
 * selection icon comes from one selectionMode flag that is passed into every bind.
 */
package ui.modfiles

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity

class ModItemsAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : BaseListAdapter() {

    override fun getItemCount(): Int {
        return items.size
    }

    private var selectionMode = false

    // 100 is the view type of mod items, everything else uses the load-more holder
    override fun getItemViewType(position: Int): Int {
        if(items[position] is ModItemEntity) return 100
        else return -1
    }

    @JvmName("setItemList")
    fun setItems(newItems: List<Any>?) {
        // Replaces the whole contents and redraws every row; a null list leaves the adapter empty.
        items.clear()
        if (newItems != null) {
            items.addAll(newItems)
        }
        notifyDataSetChanged()
    }

    fun setSelectionMode(value: Boolean) {
        // Redraws all rows only when the mode actually changes, so repeated calls with the same
        // value cost nothing.
        if (selectionMode == value) return
        selectionMode = value
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ModItemViewHolder -> {
                // Load-more holders get no binding here; only mod rows are filled.
                if (items[position] is ModItemEntity) holder.bind(items[position] as ModItemEntity, selectionMode)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            100 -> {
                ModItemViewHolder.Companion.create(parent, glideRequests, onItemClickListener)
            }
            else -> {
                LoadMoreItemViewHolder.create(parent)
            }
        }
    }
}
