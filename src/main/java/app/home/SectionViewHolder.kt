/*
 * Shows one home section as a horizontal, snapping list of mod items. The inner RecyclerView, its
 * layout manager, snap helper and adapter are set up once per holder in init and reused across
 * binds. bind hands the section's items to that adapter and then restores the saved scroll state
 * passed in by the caller.
 */
package app.home

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import app.adapter.ModItemAdapter
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel

class SectionViewHolder(
    view: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(view) {
    /**
     * Created on first access, which happens in init when it is assigned to the list.
     */
    private val adapter: ModItemAdapter by lazy {
        ModItemAdapter(glideRequests, onItemClickListener, 1)
    }
    init {
        // Snapping makes a fling settle with one item aligned instead of stopping mid-card.
        with(LinearSnapHelper()) {
            attachToRecyclerView(itemView.findViewById(ViewIds.recycler_view))
        }
        with(itemView.findViewById<RecyclerView>(ViewIds.recycler_view)) {
            layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@SectionViewHolder.adapter
        }
    }

    var item: HomeItemModel? = null

    fun bind(item: HomeItemModel, state: Parcelable?) {
        this.item = item
        item.items?.let {
            // An empty list returns early, so the adapter keeps whatever an earlier bind gave it
            // and no scroll state is restored.
            if (it.isEmpty()) return
            adapter.setItems(it)
            // Restored only after setItems so the saved scroll position applies to the newly
            // loaded items.
            itemView.findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager?.onRestoreInstanceState(state)
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ) =
            SectionViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_home_banner_section, parent, false),
                glideRequests,
                onItemClickListener,
            )
    }
}
