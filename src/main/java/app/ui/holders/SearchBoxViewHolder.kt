/*
 * Shows a tappable search box whose label is set by bind. Tapping anywhere in the box layout
 * reports the payload given at creation and the current layout position to the listener.
 */
package app.ui.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.R

class SearchBoxViewHolder(parent: View, private val onItemClickListener: ItemClickListener, private val payload: Any?) : RecyclerView.ViewHolder(parent) {
    companion object{
        //region STATIC METHODS
        fun create(parent: ViewGroup, onItemClickListener: ItemClickListener, payload: Any?): SearchBoxViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_searchbox, parent, false)
            return SearchBoxViewHolder(view, onItemClickListener, payload)
        }
    }

    init {
        // Click on the search box
        itemView.findViewById<RelativeLayout>(ViewIds.layout_search_box).setOnClickListener {v -> onSearchBoxClick(v)}
    }

    private fun onSearchBoxClick(view: View) {
        // Uses the two-argument onItemClick and passes the fixed creation payload rather than any
        // bound data, so every tap from this holder sends the same object.
        onItemClickListener.onItemClick(payload, layoutPosition)
    }

    //endregion
    fun bind(label: String) {
        // Only the label changes between binds, and the click handling stays as set up in init.
        itemView.findViewById<TextView>(ViewIds.text_view_search_label).text = label
    }
}
