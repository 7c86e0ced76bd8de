/*
 * Renders the comments section of a collection detail list: a label, an empty-state layout and an
 * inner vertical RecyclerView backed by a lazily built CommentAdapter. Taps on the write button
 * and on the whole row both reach the shared ItemClickListener with code 5 and the tapped view's
 * id, so the receiver tells them apart by id. bindComments switches between the empty state and
 * the list, and hands comments to the adapter only when they differ from what it already holds.
 */
package app.collection.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import app.comment.CommentAdapter
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests

class CommentViewHolder(parent: View, private val glideRequests: GlideRequests, private val onItemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(parent) {

    companion object Factory {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): CommentViewHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_collection_detail_comment, parent, false)
            return CommentViewHolder(convertView, glideRequests, onItemClickListener)
        }
    }

    /**
     * Built on first access. The empty check in bindComments is one such access, so the adapter
     * can exist before it is attached to the list.
     */
    val commentAdapter by lazy {
        CommentAdapter(glideRequests, onItemClickListener, true)
    }

    /**
     * Listeners and the layout manager are set once per holder, not per bind.
     */
    init {
        itemView.findViewById<LinearLayout>(ViewIds.btn_write_comment).setOnClickListener {
            onWriteClick(it)
        }

        itemView.setOnClickListener {
            onOpenClick(it)
        }

        val linearLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
        itemView.findViewById<RecyclerView>(ViewIds.item_list).layoutManager = linearLayoutManager
        // With nested scrolling off, the inner list does not scroll by itself and the outer list
        // scrolls past it.
        itemView.findViewById<RecyclerView>(ViewIds.item_list).isNestedScrollingEnabled = false
    }

    private fun onWriteClick(it: View) {
        onItemClickListener.onItemClick(5, it.id)
    }

    private fun onOpenClick(it: View) {
        onItemClickListener.onItemClick(5, it.id)
    }

    fun bindComments(comments: List<CommentModel>?) {
        if (comments.isNullOrEmpty()) {
            // This branch acts only when the adapter still holds comments, which is a switch from
            // a filled list to none. If the adapter is already empty, the views keep whatever
            // visibility they had.
            if (commentAdapter.items.isNotEmpty()) {
                itemView.findViewById<LinearLayout>(ViewIds.layout_empty).show()
                itemView.findViewById<RecyclerView>(ViewIds.item_list).hide()
                itemView.findViewById<TextView>(ViewIds.text_view_comment_label).text = itemView.context.getString(R.string.label_first_comment)
                // Passes the null or empty list on, which clears what the adapter holds.
                commentAdapter.updateItems(comments, false, false)
            }
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.layout_empty).hide()
            itemView.findViewById<RecyclerView>(ViewIds.item_list).show()
            itemView.findViewById<TextView>(ViewIds.text_view_comment_label).text = itemView.context.getString(R.string.label_open_comment)
            // The adapter is assigned only on the first bind. Reassigning the same adapter on
            // every bind would make the RecyclerView rebuild its rows.
            if (itemView.findViewById<RecyclerView>(ViewIds.item_list).adapter != commentAdapter) {
                itemView.findViewById<RecyclerView>(ViewIds.item_list).adapter = commentAdapter
            }

            // The update is skipped when the incoming comments match the adapter's list in order,
            // compared with equals.
            if (commentAdapter.items != comments) {
                commentAdapter.updateItems(comments, false, false)
            }

        }
    }
}
