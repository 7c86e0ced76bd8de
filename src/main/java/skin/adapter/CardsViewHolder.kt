/*
 * Shows one featured skin section as a title, a See all label and a horizontally scrolling nested
 * list of skins. create inflates the section layout, and init attaches a SkinItemAdapter with a
 * horizontal LinearLayoutManager. The parent adapter calls bind for each position with a saved
 * scroll state. See all taps report CARDS, the layout position and the last bound section to the
 * shared listener.
 */
package skin.adapter

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SkinItemAdapter
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel

class CardsViewHolder constructor(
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
        ): CardsViewHolder {
            val view =
                LayoutInflater
                    .from(parent.context).inflate(
                        R.layout.view_holder_skin_featured_section, parent, false
                    )
            return CardsViewHolder(view, glideRequests, onItemClickListener)
        }
    }


    /**
     * Null until the first bind, so a See all tap before then reports null.
     */
    private var selectedItem: SkinFeaturedItemModel? = null

    /**
     * Built on first access in init, so each holder keeps one nested adapter for its whole life;
     * its sectionType is the CARDS ordinal, 2.
     */
    private val adapter by lazy {
        SkinItemAdapter(
            glideRequests = glideRequests,
            onItemClickListener = onItemClickListener,
            sectionType = SkinAdapter.SkinSectionType.CARDS.ordinal
        )
    }

    init {
        itemView.findViewById<RecyclerView>(ViewIds.recycler_view_items).apply {
            layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            adapter =
                this@CardsViewHolder.adapter
        }
        itemView.findViewById<TextView>(ViewIds.text_view_see_all).setOnClickListener { onClick(it) }
    }

    private fun onClick(v: View) {
        onItemClickListener.onItemClick(
            SkinAdapter.SkinSectionType.CARDS, layoutPosition, selectedItem
        )
    }


    fun bind(_item: SkinFeaturedItemModel, parcelable: Parcelable?) {
        selectedItem = _item
        // The section is recorded first, so See all still reports it. When items is null or empty
        // this returns before touching any view, leaving the title, label and nested list as the
        // previous bind set them.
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

        // Non-null after the guard above; replace = true drops the items of whichever section this
        // reused holder showed before.
        adapter.updateItems(_item.items!!, replace = true, footer = false)

        // Restored only after the new items are in, so the saved position is applied to this
        // section's list.
        itemView
            .findViewById<RecyclerView>(ViewIds.recycler_view_items)
            .layoutManager?.onRestoreInstanceState(parcelable)
    }

}
