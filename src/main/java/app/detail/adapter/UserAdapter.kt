/*
 * Shows a list of UserModel rows on top of BaseListAdapter, which holds items and diffs updates
 * through createDiffCallback. getItemViewType returns 100 for every position, so rows become
 * UserViewHolder. Any other view type produces a LoadMoreItemViewHolder, which is never bound.
 */
package app.detail.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.UserDiffCallback
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import app.home.UserViewHolder
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests

class UserAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : BaseListAdapter() {

    override fun getItemViewType(position: Int): Int {
        // This must equal the 100 branch in onCreateViewHolder.
        return 100
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            100 -> UserViewHolder.create(parent, glideRequests, onItemClickListener)
            else -> LoadMoreItemViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is UserViewHolder -> {
                val item = items[position]
                // Every item must be a UserModel; any other type fails the cast with
                // ClassCastException.
                holder.bind(item as UserModel)
            }
        }
    }

    /**
     * Changes are computed between the current items and newItems by UserDiffCallback.
     */
    override fun createDiffCallback(newItems: List<Any>): DiffUtil.Callback {
        return UserDiffCallback(items, newItems)
    }
}
