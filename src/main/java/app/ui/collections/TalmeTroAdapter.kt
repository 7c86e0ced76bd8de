/*
 * Adapter that shows TalmeTroEntity items in rows built by TalmeTroViewHolder and leaves every
 * other item to BaseListAdapter. The view type 100 ties the steps together. getItemViewType
 * returns it for an entity, onCreateViewHolder builds a TalmeTroViewHolder for it, and
 * onBindViewHolder binds the entity into that holder.
 */
package app.ui.collections

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TalmeTroDiffCallback
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity

class TalmeTroAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) :
    BaseListAdapter() {

    override fun createDiffCallback(_items: List<Any>): DiffUtil.Callback {
        // Compares the items currently shown with the incoming list to work out the changes.
        return TalmeTroDiffCallback(this.items, _items)
    }

    override fun getItemViewType(position: Int): Int {
        // The value 100 must match the case in onCreateViewHolder, because changing only one of
        // them sends entities to the wrong holder.
        return when (items[position]) {
            is TalmeTroEntity -> 100
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TalmeTroViewHolder) {
            when (val item = items[position]) {
                is TalmeTroEntity -> {
                    holder.bind(item);
                }
            }
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            100 -> {
                TalmeTroViewHolder.create(parent, glideRequests, onItemClickListener)
            }

            else -> {
                super.onCreateViewHolder(parent, viewType)
            }

        }
    }
}
