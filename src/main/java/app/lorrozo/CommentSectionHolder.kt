/*
 * Shows a list of comments inside one row of an outer RecyclerView, with a clickable header and a
 * separate empty-state layout. The factory inflates the layout and builds the holder. Init then
 * sends header and row taps to the shared ItemClickListener and gives the inner list a vertical
 * layout manager. bindComments either switches to the empty layout with a first-comment title, or
 * shows the list with a see-all title and feeds the comments to the CommentAdapter, which is kept
 * for the holder's lifetime.
 */
package app.lorrozo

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
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel

class CommentSectionHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    /**
     * Created on first access and then reused on every rebind, so the adapter's item list carries
     * over between binds of this holder; the third constructor argument is fixed to true.
     */
    private val commentAdapter: CommentAdapter by lazy {
        CommentAdapter(glideRequests, onItemClickListener, true)
    }

    init {
        itemView.findViewById<LinearLayout>(R.id.headerView).setOnClickListener { onHeaderClick(it) }
        itemView.setOnClickListener { onItemClick(it) }
        itemView.findViewById<RecyclerView>(R.id.item_list).apply {
            layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            // With nested scrolling off, the inner list does not take scroll gestures away from
            // the outer RecyclerView it sits in.
            isNestedScrollingEnabled = false
        }
    }

    fun onHeaderClick(view: View) {
        // The header and the whole row both report code 5, so the listener can tell them apart
        // only by the view id passed with it.
        onItemClickListener.onItemClick(5, view.id)
    }

    fun onItemClick(view: View) {
        onItemClickListener.onItemClick(5, view.id)
    }

    fun bindComments(comments: List<CommentModel>?) {
        // Null and empty lists take the same branch.
        if (comments.isNullOrEmpty()) {
            // If the adapter has never held items, an empty input returns at once and the views
            // keep whatever state the layout or an earlier bind gave them.
            if (commentAdapter.items.isEmpty()) {
                return
            }
            itemView.findViewById<LinearLayout>(R.id.layout_empty).show()
            itemView.findViewById<RecyclerView>(R.id.item_list).hide()
            itemView.findViewById<TextView>(R.id.titleView).text =
                itemView.context.getString(R.string.label_first_comment)
            commentAdapter.updateItems(comments, replace = false, showFooter = false)
        } else {
            itemView.findViewById<LinearLayout>(R.id.layout_empty).hide()
            itemView.findViewById<RecyclerView>(R.id.item_list).show()
            itemView.findViewById<TextView>(R.id.titleView).text =
                itemView.context.getString(R.string.label_see_all)

            // The adapter is assigned only when it is not already attached, so rebinding does not
            // reset the inner list each time.
            if (itemView.findViewById<RecyclerView>(R.id.item_list).adapter != commentAdapter) {
                itemView.findViewById<RecyclerView>(R.id.item_list).adapter = commentAdapter
            }
            // Skip the update when the incoming comments match the adapter's list in order.
            if (commentAdapter.items != comments) {
                commentAdapter.updateItems(comments, replace = false, showFooter = false)
            }
        }
    }

    companion object Factory {

        /**
         * The view is inflated against the parent with attachToRoot false, so the RecyclerView
         * attaches it itself.
         */
        fun create(parent: ViewGroup,
                       glideRequests: GlideRequests,
                       onItemClickListener: ItemClickListener): CommentSectionHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(
                R.layout.view_holder_mod_detail_comment_section, parent, false)
            return CommentSectionHolder(view, glideRequests, onItemClickListener)
        }

    }

}
