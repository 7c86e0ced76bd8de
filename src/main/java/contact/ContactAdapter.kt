/*
 * Lists conversation messages with an optional trailing loading row. update swaps the whole list
 * and decides whether that row exists. The row count and view type come from the list size, so
 * every position past the messages becomes type 2 and gets a LoadMoreItemViewHolder. Each message
 * row keeps the message it was last bound to, so the long-press listener, set once per holder, can
 * hand that message back.
 */
package contact

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.repository.CategoryRepository
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ConversationMessageModel

/**
 * The support conversation, newest message first; the user's own messages stand at the end side.
 * A long press reports the message with action -1.
 */
class ContactAdapter(private val onItemClickListener: ItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Typed Any so update accepts any list; rows whose item is not a ConversationMessageModel are
     * created but never bound.
     */
    private val items = ArrayList<Any>()
    private var showFooter = false

    /** Replaces the messages; a loading row follows them while more pages exist. */
    fun update(list: List<Any>?, refresh: Boolean, hasMore: Boolean) {
        showFooter = hasMore
        items.clear()
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * With 5 messages and more pages the count is 6, and position 5 is the loading row.
     */
    override fun getItemCount(): Int = items.size + if (showFooter) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < items.size) 1 else 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != 1) return LoadMoreItemViewHolder.create(parent)
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_contact_message, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull because the loading row's position lies past the end of the list.
        val item = items.getOrNull(position)
        if (holder is MessageViewHolder && item is ConversationMessageModel) holder.bind(item)
    }

    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Null until the first bind, so a long press before then reports null.
         */
        private var message: ConversationMessageModel? = null

        init {
            itemView.setOnLongClickListener {
                onItemClickListener.onItemClick(itemView, layoutPosition, message, -1)
                true
            }
        }

        fun bind(item: ConversationMessageModel) {
            message = item
            // A message without a sender counts as the user's own. The cast below needs the
            // layout's root view to be a LinearLayout.
            val own = item.sentBy == null || item.sentBy?.id == CategoryRepository.getInstance().user?.id
            (itemView as LinearLayout).gravity = if (own) Gravity.END else Gravity.START
            itemView.findViewById<TextView>(R.id.text_view_message).text = item.text
            // A message still being sent has no server time yet.
            itemView.findViewById<TextView>(R.id.text_view_time).text =
                item.created ?: itemView.context.getString(R.string.ms_posting_comment)
        }
    }
}
