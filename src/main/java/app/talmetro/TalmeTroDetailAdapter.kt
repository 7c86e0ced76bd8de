/*
 * Renders a collection detail screen as a fixed run of seven section rows, mapping each position
 * to one view type from itemTypes and each view type to one view holder. setTalmeTro swaps the
 * displayed model, diffing old against new section by section with TalmeTroDiffCallback and
 * forwarding the result through DetailUpdateCallback, which turns DiffUtil's events into this
 * adapter's notify calls. Comments are held apart from the model and only refresh the comment row.
 * Every bind reads the current talmeTro field at bind time instead of data captured earlier.
 */
package app.talmetro

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.collection.view.CollectionTagsViewHolder
import app.collection.view.CollectionTitleViewHolder
import app.collection.view.CommentViewHolder
import app.collection.view.DescriptionViewHolder
import app.collection.view.ImageViewHolder
import app.collection.view.ItemsViewHolder
import app.collection.view.StatisticViewHolder
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.norvatra.LogTag
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.cover

internal class TalmeTroDetailAdapter(
        private val glideRequests: GlideRequests,
        private val onItemClickListener: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Current model; stays null until the first setTalmeTro, and it may be set back to null.
     */
    private var talmeTro: TalmeTroModel? = null

    /**
     * This order is the on-screen order. TalmeTroDiffCallback diffs this same list, so both
     * sides always agree on positions.
     */
    private val itemTypes = arrayListOf<Int>(
            ITEM_NAME,
            ITEM_COVER,
            ITEM_STATISTIC,
            ITEM_ASSETS,
            ITEM_DESCRIPTION,
            ITEM_ASSETS_TAG,
            ITEM_COMMENT
    )
    /**
     * Adapter-owned copy of the last non-empty comment list; setComments is the only method that
     * changes it.
     */
    private val comments = mutableListOf<CommentModel>()

    /**
     * Created on first use, which is the first setTalmeTro dispatch.
     */
    private val diffCallback by lazy { DetailUpdateCallback() }

    fun setTalmeTro(talmeTro: TalmeTroModel?) {
        // The diff is computed against the old model before the field is replaced, and dispatched
        // only afterwards, so rows rebound by the notifications read the new model.
        val diffResult = DiffUtil.calculateDiff(TalmeTroDiffCallback(itemTypes, this.talmeTro, talmeTro))
        this.talmeTro = talmeTro
        diffResult.dispatchUpdatesTo(diffCallback)
    }

    fun setComments(comments: List<CommentModel>?) {
        // A null or empty list is ignored, so previously shown comments remain on screen instead
        // of being cleared.
        if (comments.isNullOrEmpty()) return
        // List equality compares elements with equals, so an unchanged list skips the rebind.
        if (this.comments == comments) return
        this.comments.clear()
        this.comments.addAll(comments)
        // With the fixed order above, the comment row is at position 6.
        this.notifyItemChanged(itemTypes.indexOf(ITEM_COMMENT))
    }

    /**
     * Always seven, because itemTypes is never modified.
     */
    override fun getItemCount() = itemTypes.size

    override fun getItemViewType(position: Int): Int {
        return itemTypes[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every type in itemTypes has its own case; any other view type falls back to a load-more
        // holder.
        return when (viewType) {
            ITEM_NAME -> CollectionTitleViewHolder.create(parent)
            ITEM_COVER -> ImageViewHolder.create(parent,glideRequests,onItemClickListener)
            ITEM_STATISTIC -> StatisticViewHolder.create(parent, onItemClickListener)
            ITEM_ASSETS -> ItemsViewHolder.create(parent, glideRequests, onItemClickListener)
            ITEM_DESCRIPTION -> DescriptionViewHolder.create(parent, onItemClickListener)
            ITEM_ASSETS_TAG -> CollectionTagsViewHolder.create(parent, onItemClickListener)
            ITEM_COMMENT -> CommentViewHolder.create(parent, glideRequests, onItemClickListener)
            else -> LoadMoreItemViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position argument is passed along but none of the bind helpers read it; a holder of
        // any other class, such as the load-more fallback, is left unbound.
        when (holder) {
            is ImageViewHolder -> bindCover(holder, position)
            is CollectionTitleViewHolder -> bindNameAndAuthor(holder, position)
            is StatisticViewHolder -> bindStats(holder, position)
            is ItemsViewHolder -> bindHeader(holder, position)
            is DescriptionViewHolder -> bindDescription(holder, position)
            is CollectionTagsViewHolder -> bindTags(holder, position)
            is CommentViewHolder -> bindComments(holder, position)
        }
    }

    private fun bindComments(holder: CommentViewHolder, position: Int) {
        holder.bindComments(this.comments)
    }

    private fun bindTags(holder: CollectionTagsViewHolder, position: Int) {
        // Tags and description bind even when talmeTro is null, passing nulls, whereas name,
        // cover, statistics and header return early and keep whatever the holder last showed.
        holder.bind(talmeTro?.tags, talmeTro?.createdBy)
    }

    private fun bindNameAndAuthor(holder: CollectionTitleViewHolder, position: Int) {
        val data = this.talmeTro ?: return
        holder.bind(data.name, data.createdBy?.displayName)
    }

    private fun bindDescription(holder: DescriptionViewHolder, position: Int) {
        holder.bindDescription(talmeTro?.description, talmeTro?.createdBy)
    }

    private fun bindCover(holder: ImageViewHolder, position: Int) {
        val data = this.talmeTro ?: return
        holder.bindCover(cover = data.cover())

    }
    private fun bindHeader(holder: ItemsViewHolder, position: Int) {
        // The elvis return leaves bindHeader without binding when no model is set.
        holder.bindCollection(talmeTro ?: return)
    }

    private fun bindStats(holder: StatisticViewHolder, position: Int) {
        val data = this.talmeTro ?: return
        // A null public flag is shown as false, and missing items are counted as zero.
        holder.bindStatistics(data.id,
                data.hasPublic ?: false,
                data.liked,
                data.likeNum,
                data.shareNum,
                data.getNum,
                data.items?.size ?: 0)
    }

    /**
     * Translates DiffUtil's update events into notify calls on the enclosing adapter and logs each
     * one. TalmeTroDiffCallback gives both lists the same size and treats every position as the
     * same item, so diffs from setTalmeTro only produce onChanged; the insert, move and remove
     * branches apply only to other diffs dispatched here.
     */
    inner class DetailUpdateCallback : ListUpdateCallback {

        override fun onInserted(position: Int, count: Int) {
            LogTag.log("--> Detail:onInserted: $position | $count")
            // Several insertions at or past the end of itemTypes fall back to a full refresh.
            if (count > 1) {
                // Inserting past the end of the item list refreshes everything
                if (position >= itemTypes.size) {
                    notifyDataSetChanged()
                } else {
                    // Several insertions inside the list are notified starting one row after the
                    // reported position; for example (2, 3) notifies rows 3 through 5.
                    this@TalmeTroDetailAdapter.notifyItemRangeInserted(position + 1, count)
                }
            } else {
                // A single insertion is reported as an insert only at position 0; at any other
                // position it is sent as a change of that row.
                if (position == 0) {
                    this@TalmeTroDetailAdapter.notifyItemInserted(position)
                } else {
                    this@TalmeTroDetailAdapter.notifyItemChanged(position)
                }
            }
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            LogTag.log("--> Detail:onChanged: $position | $count")
            if (count > 1) {
                // The payload is not forwarded, so changed rows are always fully rebound.
                this@TalmeTroDetailAdapter.notifyItemRangeChanged(position, count)
            } else {
                this@TalmeTroDetailAdapter.notifyItemChanged(position)
            }
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            LogTag.log("--> Detail:onMoved: $fromPosition | $toPosition")
            this@TalmeTroDetailAdapter.notifyItemMoved(fromPosition, toPosition)
        }

        override fun onRemoved(position: Int, count: Int) {
            LogTag.log("--> Detail:onRemoved: $position | $count")
            if (count > 1) {
                this@TalmeTroDetailAdapter.notifyItemRangeRemoved(position, count)
            } else {
                this@TalmeTroDetailAdapter.notifyItemRemoved(position)
            }
        }
    }

}
