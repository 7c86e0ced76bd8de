/*
 * Shows comments plus one trailing row that is a load-more button or, while loading, a progress
 * footer. getItemCount adds that row when showFooter or loading is set, getItemViewType maps
 * positions past the list to type 3 or 2, and onCreateViewHolder builds the matching holder.
 * setLoading switches the footer between its two forms in place.
 */
package app.comment

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.LoadMoreButtonViewHolder
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel

class CommentAdapter(
        private val glideRequests: GlideRequests,
        private val onItemClickListener: ItemClickListener,
        private val reportable: Boolean = false
) : BaseListAdapter() {

    private var loading: Boolean = false

    /**
     * Clears the list first, so in both branches the new list replaces the old one; p keeps the
     * old size to choose the notification. Example: an old size of 10 and a non-empty list of 12
     * gives notifyItemChanged(10), equal sizes give a full refresh, and a first comment with a
     * negative id is reported as inserted at 0.
     */
    override fun updateItems(list: List<Any>?, replace: Boolean, showFooter: Boolean) {
        this.showFooter = showFooter
        val p = items.size
        items.clear()

        if (replace) {
            if (list != null && list.isNotEmpty()) {
                items.addAll(list)
            }
            notifyDataSetChanged()
            return
        }

        if (list.isNullOrEmpty()) {
            if (items.isEmpty()) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(items.size - 1)
            }
            return
        }

        items.addAll(list)

        if (items[0] is CommentModel) {
            val c = items[0] as CommentModel;
            if (c.id < 0) {
                notifyItemInserted(0);
                return;
            }
        }

        if (p == items.size) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(p);
        }
    }

    override fun getItemCount(): Int {
        return if (showFooter || loading) items.size + 1 else items.size
    }

    // View types: 1 = comment, 2 = load more button, 3 = loading footer
    override fun getItemViewType(position: Int): Int {
        if (position >= items.size) {
            return if (loading) 3 else 2
        }
        return when (items[position]) {
            is CommentModel -> {
                1
            }
            else -> -1
        }
    }

    fun setLoading(value: Boolean) {
        // The early return avoids refreshing the footer row when the state does not change.
        if (loading == value) return
        loading = value
        // The footer row sits at items.size.
        notifyItemChanged(items.size)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CommentViewHolder -> {
                val item = items[position]
                if (item is CommentModel)
                    holder.bind(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> {
                LoadMoreButtonViewHolder.create(parent, onItemClickListener)
            }
            1 -> {
                CommentViewHolder.create(parent, glideRequests, onItemClickListener, reportable)
            }
            3 -> {
                LoadMoreItemViewHolder.create(parent)
            }
            else -> {
                // Unknown types, including -1 for non-comment items, also get a loading row.
                LoadMoreItemViewHolder.create(parent)
            }
        }
    }

}
