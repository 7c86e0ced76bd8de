/*
 * Shows a horizontally scrolling row of related items inside one section of a detail list. The
 * constructor wires the inner RecyclerView once: it attaches a snap helper, sets a horizontal
 * layout manager and sets the lazily built adapter. After that, `bind` only swaps the item list,
 * toggles the progress bar and restores any saved scroll position.
 */
package app.detail.holder

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ModItemAdapter
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.CenterSnapHelper
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import kotlinx.android.synthetic.main.view_holder_mod_detail_related_section.view.*

class LorroZoRelatedViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    // The adapter is first accessed in `init`, so it is in fact built during construction. The
    // third argument, 6, is passed through unchanged.
    private val adapter by lazy {
        ModItemAdapter(
            glideRequests,
            onItemClickListener,
            6
        )
    }

    init {
        // Every holder gets its own snap helper, layout manager and adapter, and none of them is
        // replaced in `bind`.
        CenterSnapHelper().attachToRecyclerView(itemView.recycler_view)
        itemView.recycler_view.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        itemView.recycler_view.adapter = adapter
    }

    fun bind(_items:List<ModItemModel>, listState:Parcelable?) {
        // Kotlin `!=` on lists compares contents, so an equal list in a new instance does not
        // trigger `setItems` again.
        if (adapter.items != _items) {
            adapter.setItems(_items)
        }
        // This reads the adapter's list after any update. An empty list is shown as still loading,
        // not as an empty row.
        if (adapter.items.isEmpty()) {
            itemView.progress_bar.show()
        } else {
            itemView.progress_bar.hide()
        }
        // A null state keeps the current scroll position. Otherwise the saved position is applied
        // after the new items are in place.
        if (listState != null) {
            itemView.recycler_view.layoutManager?.onRestoreInstanceState(listState)
        }
    }

    companion object {

        fun create(parent: ViewGroup, glideRequests: GlideRequests, onItemClickListener: ItemClickListener): LorroZoRelatedViewHolder {
            // `attachToRoot` is false because the outer RecyclerView attaches the view itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_mod_detail_related_section, parent, false)
            return LorroZoRelatedViewHolder(view, glideRequests, onItemClickListener)
        }

    }
}
