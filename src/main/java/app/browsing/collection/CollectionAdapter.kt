/*
 * Lists collection models in a RecyclerView, followed by a load-more row, using the items list
 * kept by BaseListAdapter. The view type comes from the position, the view holder from the type,
 * and only collection rows get bound. Diffing goes through TalmeTroDiffCallback.
 */
package app.browsing.collection

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TalmeTroDiffCallback
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel

/**
 * Adapter for displaying collections of mods, followed by a load-more item.
 */
class CollectionAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : BaseListAdapter() {

    /**
     * Passes the current items and the incoming list, in that order, to TalmeTroDiffCallback.
     */
    override fun createDiffCallback(_items: List<Any>): DiffUtil.Callback {
        return TalmeTroDiffCallback(items, _items)
    }

    override fun getItemViewType(position: Int): Int {
        // 102: load-more item past the end of the list, 100: collection item
        return if (position >= items.size) {
            // Any position at or past items.size is the load-more row, e.g. position 5 when there
            // are 5 items.
            102
        } else {
            when (val item = items[position]) {
                is TalmeTroModel -> {
                    100
                }
                else -> -1
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
        // Only type 100 builds a collection row; both 102 and the fallback -1 get a load-more
        // holder.
        return if (itemType == 100) {
            CollectionViewHolder.create(viewGroup, glideRequests, onItemClickListener)
        } else {
            LoadMoreItemViewHolder.create(viewGroup)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is CollectionViewHolder -> {
                // Only a TalmeTroModel yields type 100 and so a CollectionViewHolder, which is
                // what makes this cast hold.
                val item = items[position]
                viewHolder.bind(item as TalmeTroModel)
            }
        }
    }

}
