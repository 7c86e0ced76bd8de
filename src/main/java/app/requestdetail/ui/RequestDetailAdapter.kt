package app.requestdetail.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel

/**
 * Position 0 is always the request header and comment i sits at position i + 1. One trailing row
 * is added for the empty or loading-more view.
 */
class RequestDetailAdapter(
    private val glideRequests: GlideRequests,
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<Any>()
    private var loadingMore = false
    private var request:RequestModel?=null

    /**
     * With loadFirst the list is replaced, even with an empty or null list. Otherwise a null list
     * keeps the current items and an empty one clears them.
     */
    fun update(
        list: List<Any>?,
        loadFirst: Boolean,
        forSearch: Boolean,
        loadingMore: Boolean
    ) {
        val wasLoadingMore = this.loadingMore
        this.loadingMore = loadingMore
        val oldSize = items.size
        when {
            loadFirst -> {
                items.clear()
                if (list != null && list.isNotEmpty()) {
                    items.addAll(list)
                }
                notifyDataSetChanged()
            }
            // An empty list, left when a failed post's placeholder was the only comment, empties the
            // rows. A null list keeps them, and only a loading row that is no longer wanted is removed.
            list == null || list.isEmpty() -> {
                // not any items
                if (list != null && items.isNotEmpty()) {
                    items.clear()
                    notifyDataSetChanged()
                } else if (items.isNotEmpty() && wasLoadingMore && !loadingMore)
                    notifyItemRemoved(items.size + 1)
                return
            }
            else -> {
                // When the incoming list equals the held one, the list is left as it is and only
                // the first comment row is refreshed.
                if (items == list) {
                    notifyItemChanged(1)
                    return
                }
                items.clear()
                items.addAll(list)
                // Example: 20 old items and 45 new ones with forSearch insert 25 rows starting at
                // position 21, after the header. Without forSearch the whole list is refreshed.
                if (oldSize != items.size && oldSize != 0 && items.size > 20) {
                    if (forSearch) {
                        notifyItemRangeInserted(oldSize + 1, items.size - oldSize)
                        if (wasLoadingMore && !loadingMore) notifyItemRemoved(items.size + 1)
                    } else {
                        notifyDataSetChanged()
                    }
                } else {
                    if (oldSize != items.size) notifyDataSetChanged()
                    else if (items.size==1){
                        notifyItemChanged(1)
                    }else
                    notifyItemRangeChanged(1,items.size)
                }
            }
        }
    }

    fun setRequest(request: RequestModel?){
        this.request = request
        notifyItemChanged(0)
    }

    /**
     * Examples: 0 items gives 2 rows (header and empty row), 5 items gives 6 rows, and 5 items
     * while loading more gives 7 rows.
     */
    override fun getItemCount(): Int {
        // one extra item for the request header
        return items.size.plus(1).let {
            // add or remove 1 item for loading view
            if (loadingMore || items.isEmpty()) {
                return@let it.plus(1)
            } else {
                return@let it
            }
        }
    }

    /**
     * Types are 105 for the header, 106 for the empty row, 102 for loading more and 100 for a
     * comment. Type -1 is created as a load-more row.
     */
    override fun getItemViewType(position: Int): Int {
        if (position==0){
            return RequestHeaderViewHolder.HOLDER_TYPE;
        }
        if (items.isEmpty()) {
            return if (position == 1) EmptyCommentViewHolder.HOLDER_TYPE else -1
        } else {
            if (position > items.size) {
                // load more item
                return 102
            }
        }

        // Subtract 1 to skip the header row.
        return when (items[position.minus(1)]) {
            is CommentModel -> {
                // comment item
                100
            }
            else -> -1
        }
    }

    /**
     * Empty and load-more rows are never bound. The type check guards the cast.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RequestHeaderViewHolder){
            holder.bind(request)
        }else if (holder is CommentViewHolder) {
            if (items[position.minus(1)] is CommentModel)
                holder.bind(items[position.minus(1)] as CommentModel)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            100 -> {
                CommentViewHolder.create(parent, glideRequests, itemClickListener)
            }
            RequestHeaderViewHolder.HOLDER_TYPE->{
                RequestHeaderViewHolder.create(parent, itemClickListener)
            }
            EmptyCommentViewHolder.HOLDER_TYPE->{
                EmptyCommentViewHolder.create(parent)
            }
            else -> {
                LoadMoreItemViewHolder.create(parent)
            }
        }
    }
}
