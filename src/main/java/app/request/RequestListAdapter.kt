/*
 * RecyclerView adapter that builds and binds RequestViewHolder rows for RequestModel items. Every
 * other view type and holder is passed to BaseListAdapter. The view-type codes returned by
 * getItemViewType are the keys that onCreateViewHolder switches on.
 */
package app.request

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel

class RequestListAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : BaseListAdapter() {

    /**
     * Positions past the item list map to 102 and are left to the base adapter; for example, with
     * 3 items, position 3 gives 102. A RequestModel gives 100, and anything else gives -1.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position >= items.size -> {
                102
            }
            items[position] is RequestModel -> {
                100
            }
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RequestViewHolder -> {
                // The type is checked again so a non-request item never reaches bind.
                if (items[position] is RequestModel) {
                    holder.bind(items[position] as RequestModel)
                }
            }
            else -> super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Only code 100 is built here; 102 and -1 go to the base implementation.
            100 -> {
                RequestViewHolder.create(parent, glideRequests, onItemClickListener)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

}
