/*
 * Shows one comment row: the author's avatar, name, text and a relative time. Taps on the name or
 * on the whole row go to the shared ItemClickListener. The factory inflates the row layout, and
 * the constructor wires both click handlers once. bind is then called for each comment the row
 * shows and stores that comment, so the handlers always report the comment currently bound. Each
 * view is written only when its new value differs from what it already shows.
 */
package app.requestdetail.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import app.norvatra.formatTimeAgo
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.getAvatar

class CommentViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    companion object Factory {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): CommentViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_comment_request_item, parent, false)
            return CommentViewHolder(view, glideRequests, onItemClickListener)
        }
    }

    /**
     * Null until the first bind, so a tap before then reports no comment.
     */
    private var comment: CommentModel? = null
    /**
     * Last avatar URL sent to the image loader, so rebinding a comment by the same author skips
     * reloading the image.
     */
    private var avatarUrl: String? = null

    init {
        itemView.findViewById<TextView>(ViewIds.textview_comment_header_name).setOnClickListener {
            onHeaderClick(onItemClickListener, this, it)
        }
        itemView.findViewById<ConstraintLayout>(ViewIds.view_container).setOnClickListener {
            onBodyClick(onItemClickListener, this, it)
        }
    }


    private fun onHeaderClick(
        onItemClickListener: ItemClickListener,
        holder: CommentViewHolder,
        view: View
    ) {
        // Header and body taps send the same arguments apart from the view id, which is what lets
        // the listener tell them apart.
        onItemClickListener.onItemClick(null, view.id, holder.comment, 3)
    }

    private fun onBodyClick(
        onItemClickListener: ItemClickListener,
        holder: CommentViewHolder,
        view: View
    ) {
        onItemClickListener.onItemClick(null, view.id, holder.comment, 3)
    }


    fun bind(_item: CommentModel) {
        comment = _item
        if (avatarUrl != _item.createBy.getAvatar()) {
            ImageLoader2.load(
                glideRequests,
                _item.createBy.getAvatar(),
                itemView.findViewById<ImageView>(ViewIds.circleimageview_comment_header_icon)
            )
            avatarUrl = _item.createBy.getAvatar()
        }
        if (_item.createBy.displayName != itemView.findViewById<TextView>(ViewIds.textview_comment_header_name).text)
            itemView.findViewById<TextView>(ViewIds.textview_comment_header_name).text = _item.createBy.displayName
        if (itemView.findViewById<TextView>(ViewIds.text_view_content).text != _item.text)
            itemView.findViewById<TextView>(ViewIds.text_view_content).text = _item.text
        // a negative creation time marks a comment that is still being posted
        var timeText: String = if (_item.create < 0) {
            itemView.context.getString(R.string.ms_posting_comment)
        } else {
            formatTimeAgo(_item.create) ?: ""
        }
        if (timeText != itemView.findViewById<TextView>(ViewIds.textview_comment_header_time).text)
            itemView.findViewById<TextView>(ViewIds.textview_comment_header_time).text = timeText
    }


}
