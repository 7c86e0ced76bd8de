/*
 * Shows a list of TalmeTroModel items on top of BaseListAdapter, which holds items and uses
 * createDiffCallback when the list is updated. Every position reports view type 100, so rows are
 * built as ItemCollectionViewHolder. The LoadMoreItemViewHolder branch is taken only for any other
 * view type passed in.
 */
package app.detail.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TalmeTroDiffCallback
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import app.home.ItemCollectionViewHolder
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests

class TalmeTroAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : BaseListAdapter() {

    override fun getItemViewType(position: Int): Int {
        // The constant 100 must match the first branch of onCreateViewHolder.
        return 100
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // A view type other than 100 falls through to a load-more row, which onBindViewHolder
            // leaves unbound.
            100 -> ItemCollectionViewHolder.create(parent, glideRequests, onItemClickListener)
            else -> LoadMoreItemViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemCollectionViewHolder -> {
                // Every item must be a TalmeTroModel; any other type fails the cast with
                // ClassCastException.
                val item = items[position]
                holder.bind(item as TalmeTroModel)
            }
        }
    }

    /**
     * Compares the adapter's current items with the incoming list using TalmeTroDiffCallback.
     */
    override fun createDiffCallback(newItems: List<Any>): DiffUtil.Callback {
        return TalmeTroDiffCallback(items, newItems)
    }
}
