/*
 * Holds a load-more button row: create inflates its layout, and tapping the text view reports a
 * load-more click with the row's layout position to the listener.
 */
package app.ui.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.R

class LoadMoreButtonViewHolder(parent: View, private val onItemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(parent) {

    init {
        // Click on the load more button
        itemView.findViewById<TextView>(ViewIds.text_view_load_more).setOnClickListener { view: View ->
            this@LoadMoreButtonViewHolder.onLoadMoreClick(view)
        }
    }

    private fun onLoadMoreClick(view: View) {
        // The string load_more is passed as both the type and the item, so the listener can tell
        // this row apart from real items.
        onItemClickListener.onItemClick("load_more", layoutPosition, "load_more")
    }

    companion object {
        fun create(
            parent: ViewGroup,
            onItemClickListener: ItemClickListener
        ): LoadMoreButtonViewHolder {
            // Inflated without attaching, because RecyclerView adds the view itself.
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_list_load_more_button, parent, false)
            return LoadMoreButtonViewHolder(view, onItemClickListener)
        }
    }
}
