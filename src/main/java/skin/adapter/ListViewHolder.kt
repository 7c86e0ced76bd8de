/*
 * Shows one featured skin section as a title, a See all label and a nested skin list laid out as a
 * two-row horizontal grid, using the same section layout as CardsViewHolder. create inflates it,
 * and init attaches a SkinItemAdapter tagged with the LIST ordinal. The parent adapter calls bind
 * with the section and a saved scroll state. See all taps report LIST, the layout position and the
 * last bound section to the shared listener.
 */
package skin.adapter

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SkinItemAdapter
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel

class ListViewHolder
constructor(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) :
    RecyclerView.ViewHolder(parent) {

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): ListViewHolder {
            val view =
                LayoutInflater
                    .from(parent.context).inflate(
                        R.layout.view_holder_skin_featured_section,
                        parent,
                        false
                    )
            return ListViewHolder(view, glideRequests, onItemClickListener)
        }
    }

    // Null until the first bind, so a See all tap before then passes null.
    private var selectedItem: SkinFeaturedItemModel? = null

    private val adapter by lazy {
        SkinItemAdapter(
            glideRequests = glideRequests,
            onItemClickListener = onItemClickListener,
            sectionType = SkinAdapter.SkinSectionType.LIST.ordinal
        )
    }

    init {
        itemView.findViewById<RecyclerView>(ViewIds.recycler_view_items).apply {
            // A span count of 2 with horizontal orientation gives two rows that scroll sideways;
            // for example, six items fill three columns of two.
            layoutManager =
                GridLayoutManager(itemView.context, 2, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@ListViewHolder.adapter
        }
        itemView.findViewById<TextView>(ViewIds.text_view_see_all).setOnClickListener { onClick(it) }
    }


    private fun onClick(v: View) {
        onItemClickListener.onItemClick(
            SkinAdapter.SkinSectionType.LIST, layoutPosition, selectedItem
        )
    }

    fun bind(_item: SkinFeaturedItemModel, parcelable: Parcelable?) {
        selectedItem = _item
        // The section is recorded before this guard, so an empty section still answers See all
        // taps, while the views keep what the previous bind set.
        if (_item.items.isNullOrEmpty()) return
        itemView.findViewById<TextView>(ViewIds.text_view_title).text = _item.title
        // "See all" is shown when the section has either a list or a page to open
        if (!_item.seeAllListApi.isNullOrBlank()) {
            ViewUtils.show(itemView.findViewById(ViewIds.text_view_see_all))
        } else if (!_item.seeAllPageApi.isNullOrBlank()) {
            ViewUtils.show(itemView.findViewById(ViewIds.text_view_see_all))
        } else {
            ViewUtils.hide(itemView.findViewById(ViewIds.text_view_see_all))
        }

        // replace = true clears the items of the section this reused holder showed before.
        adapter.updateItems(_item.items!!, replace = true, footer = false)

        itemView
            .findViewById<RecyclerView>(ViewIds.recycler_view_items)
            .layoutManager?.onRestoreInstanceState(parcelable)
    }


}
