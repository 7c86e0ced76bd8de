/*
 * Shows a titled, horizontally scrolling, center-snapping row of collections with a see-all link
 * that reports code 4. The constructor wires a CenterSnapHelper, a horizontal LinearLayoutManager
 * and a TalmeTroAdapter to the inner RecyclerView. bind hides the whole view when there are no
 * collections, then pushes the collections into the adapter and hands the saved state to the
 * layout manager. It inflates the same layout as ModItemSectionViewHolder.
 */
package app.home

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import app.detail.adapter.TalmeTroAdapter
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.CenterSnapHelper
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel

class PopularSectionViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener : ItemClickListener
) : RecyclerView.ViewHolder(parent) {
    private var currentItem : HomeItemModel? = null

    /**
     * Created when init assigns it to the RecyclerView, then reused across binds, so each bind
     * only updates its items.
     */
    private val adapter by lazy {
        TalmeTroAdapter(glideRequests, onItemClickListener)
    }

    init {
        itemView
            .findViewById<TextView>(ViewIds.text_view_see_all)
            .setOnClickListener {
                onClick(it)
            }

        val snapHelper = CenterSnapHelper()
        snapHelper.attachToRecyclerView(itemView.findViewById(ViewIds.recycler_view_section))
        itemView.findViewById<RecyclerView>(ViewIds.recycler_view_section)
            .layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        itemView.findViewById<RecyclerView>(ViewIds.recycler_view_section)
            .adapter = adapter

    }

    private fun onClick(view: View) {
        onItemClickListener.onItemClick(4,
            layoutPosition, currentItem)
    }

    fun bind(item: HomeItemModel, parcelable: Parcelable?) {
        this.currentItem = item

        // Hiding does not end bind. The title, adapter and layout state are still updated for an
        // empty section.
        if (item.collections.isNullOrEmpty()) {
            ViewUtils.hide(itemView)
        } else {
            ViewUtils.show(itemView)
        }

        itemView.findViewById<TextView>(ViewIds.text_view_section_title).text = item.title
        // The collections list is passed as-is, even when null or empty.
        adapter.updateItems(item.collections, false, false)
        // Unlike ModItemSectionViewHolder, this call runs even when parcelable is null, and it
        // comes after updateItems so the state applies to the new data.
        itemView.findViewById<RecyclerView>(ViewIds.recycler_view_section)
            .layoutManager?.onRestoreInstanceState(parcelable)

    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): PopularSectionViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_holder_home_popular_section, parent, false)
            return PopularSectionViewHolder(view, glideRequests, onItemClickListener)
        }
    }
}
