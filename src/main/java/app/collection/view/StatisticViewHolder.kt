/*
 * Shows the like, comment and dislike counts and the like icon state for a collection. It also
 * holds like, get and share buttons that all report code 3 with the tapped view's id.
 */
package app.collection.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.contextutil.formatCount
import app.callbacks.ItemClickListener

class StatisticViewHolder(parent: View, val onItemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(parent), View.OnClickListener {

    companion object Factory {
        fun create(parent: ViewGroup, onItemClickListener: ItemClickListener): StatisticViewHolder {
            val convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_collection_detail_statistic, parent, false)
            return StatisticViewHolder(convertView, onItemClickListener)
        }
    }

    /**
     * The comment and dislike counts have no click listener here; only these three buttons do.
     */
    init {
        itemView.findViewById<RelativeLayout>(ViewIds.btn_like).setOnClickListener(this)
        itemView.findViewById<RelativeLayout>(ViewIds.btn_get).setOnClickListener(this)
        itemView.findViewById<RelativeLayout>(ViewIds.btn_share).setOnClickListener(this)

    }

    fun bindStatistics(
        userId: Long?,
        canEdit: Boolean,
        liked: Boolean,
        like: Int,
        comment: Int,
        dislike: Int,
        itemsCount: Int
    ) {
        // Buttons look enabled only with a known user, canEdit true and at least one item. For
        // example, userId 12, canEdit true and itemsCount 0 dims them.
        setButtonsEnabled(userId != null && canEdit && itemsCount >= 1)

        // Each count goes through formatCount with the same "_" argument.
        itemView.findViewById<TextView>(ViewIds.text_view_like_count)
            .text = formatCount(like, "_")
        itemView.findViewById<TextView>(ViewIds.text_view_comment_count)
            .text = formatCount(comment, "_")
        itemView.findViewById<TextView>(ViewIds.text_view_dislike_count)
            .text = formatCount(dislike, "_")
        // The liked flag picks the filled heart, and otherwise the outline heart is used.
        itemView.findViewById<ImageView>(ViewIds.image_view_like)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    if (liked) R.drawable.ic_heart_filled else R.drawable.ic_heart
                )
            )
    }

    /**
     * Only the alpha changes, to 0.4 when disabled. The click listeners stay set, so taps on
     * dimmed buttons still reach onItemClickListener.
     */
    fun setButtonsEnabled(enabled: Boolean) {
        val alpha = if (enabled) 1f else 0.4f
        itemView.findViewById<RelativeLayout>(ViewIds.btn_like).alpha = alpha
        itemView.findViewById<RelativeLayout>(ViewIds.btn_share).alpha = alpha
        itemView.findViewById<RelativeLayout>(ViewIds.btn_get).alpha = alpha
    }

    override fun onClick(v: View?) {
        onItemClickListener.onItemClick(3, v?.id)
    }
}
