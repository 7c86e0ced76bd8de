/*
 * A detail-screen row that previews comments in a nested vertical list, with a view-all link.
 * bindComments switches between the empty layout and the list, attaches the lazily created
 * CommentAdapter, and passes in new comments only when they differ from the shown ones. Both the
 * card and the view-all link report click code 5 along with the clicked view's id. Holders are
 * built through the companion Creator.
 */
package app.detail.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.comment.CommentAdapter
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests

class CommentSectionHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    // The adapter is created on first use
    private val commentAdapter: CommentAdapter by lazy {
        // Created with reportable set to true.
        CommentAdapter(
            glideRequests = glideRequests,
            onItemClickListener = onItemClickListener,
            reportable = true
        )
    }

    init {

        // Listeners and the layout manager are set up once when the holder is created
        itemView.findViewById<LinearLayout>(R.id.view_all_comments).setOnClickListener(::onMoreClick)
        itemView.setOnClickListener(::onCardClick)

        val commentListLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
        itemView.findViewById<RecyclerView>(R.id.item_list).layoutManager = commentListLayoutManager
        // Nested scrolling is turned off on the inner list.
        itemView.findViewById<RecyclerView>(R.id.item_list).isNestedScrollingEnabled = false
    }

    private fun onMoreClick(v: View) {
        // Both click handlers send code 5, and the listener tells them apart by v.id.
        onItemClickListener.onItemClick(5, v.id)
    }

    private fun onCardClick(v: View) {
        onItemClickListener.onItemClick(5, v.id)
    }

    fun bindComments(comments: List<CommentModel>?) {

        if (comments.isNullOrEmpty()) {
            // If the adapter already shows nothing, the method returns here and leaves every view
            // as it is.
            if (commentAdapter.items.isEmpty()) return

            // If comments were shown before and the new list is null or empty, the empty layout
            // replaces the list and the title switches to the first-comment label.
            itemView.findViewById<LinearLayout>(R.id.layout_empty).show()
            itemView.findViewById<RecyclerView>(R.id.item_list).hide()
            itemView.findViewById<TextView>(R.id.description_title).text =
                itemView.context.getString(R.string.label_first_comment)

            // The null or empty list is passed to the adapter so it no longer holds the old
            // comments.
            commentAdapter.updateItems(comments, false, false)

            return
        } else {

            itemView.findViewById<LinearLayout>(R.id.layout_empty).hide()
            itemView.findViewById<RecyclerView>(R.id.item_list).show()
            itemView.findViewById<TextView>(R.id.description_title).text =
                itemView.context.getString(R.string.label_see_all)
        }

        val commentListView = itemView.findViewById<RecyclerView>(R.id.item_list)
        // The adapter is attached only once, so binding again does not reset the list.
        if (commentListView.adapter != commentAdapter) {
            commentListView.adapter = commentAdapter
        }

        // Updates only when the new comments differ from the shown ones. For example, [a, b] against
        // shown [a, b, c] replaces the list.
        if (commentAdapter.items != comments) commentAdapter.updateItems(comments, false, false)
    }

    /**
     * Inflates the comment-section layout without attaching it, because RecyclerView attaches the
     * view itself.
     */
    class Creator {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): CommentSectionHolder {
            return CommentSectionHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_mod_detail_comment_section, parent, false),
                glideRequests,
                onItemClickListener
            )
        }
    }


    companion object {
        val creator = Creator()
    }
}
