package ui.collection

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
 * Renders TalmeTroModel items as collection cards; click handling is passed on to each card
 * holder.
 */
class TalmeTroAdapter(
    val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener,
) : BaseListAdapter() {
    override fun createDiffCallback(newItems: List<Any>): DiffUtil.Callback {
        return TalmeTroDiffCallback(items, newItems)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only collection holders bind, and the cast assumes every item at such a position is a
        // TalmeTroModel.
        if (holder is TalmeTroViewHolder) {
            val item = items[position] as TalmeTroModel
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            100 -> TalmeTroViewHolder.create(
                parent,
                glideRequests,
                onItemClickListener
            )

            else -> LoadMoreItemViewHolder.create(parent)
        }
    }

    /**
     * Every position reports type 100, so this adapter's own positions never create the load-more
     * holder.
     */
    override fun getItemViewType(position: Int): Int {
        return 100
    }
}
