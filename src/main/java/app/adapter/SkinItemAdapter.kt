package app.adapter

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import skin.adapter.SkinItemViewHolder

/**
 * Skin rows of one section type; the section type picks the row layout. Rows past the items are
 * the load-more footer.
 */
class SkinItemAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener,
    private val sectionType: Int = LIBRARY
) : BaseListAdapter() {

    companion object {
        /** Section type of the library's own list, the one made without a section type. */
        const val LIBRARY = -2
    }

    override fun getItemViewType(position: Int): Int =
        if (position < items.size && items[position] is SkinItemModel) 100 else 102

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 100) SkinItemViewHolder.create(parent, sectionType, glideRequests, onItemClickListener).also { holder ->
            // Library rows send action 2 on a tap and 4 on a long press, the actions the library
            // screen reads.
            if (sectionType == LIBRARY) {
                holder.itemView.setOnClickListener { onItemClickListener.onItemClick(sectionType, holder.layoutPosition, holder.item, 2) }
                holder.itemView.setOnLongClickListener { onItemClickListener.onItemClick(sectionType, holder.layoutPosition, holder.item, 4); true }
            }
        }
        else LoadMoreItemViewHolder.create(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is SkinItemViewHolder) return
        val item = items[position] as SkinItemModel
        holder.bind(item)
        // In selection mode the row's marker shows, in the success colour once the skin is selected.
        holder.itemView.findViewById<ImageView>(R.id.image_view_selection)?.apply {
            visibility = if (selectionEnabled) View.VISIBLE else View.GONE
            setColorFilter(ContextCompat.getColor(context, if (item.selected) R.color.success else R.color.text_placeholder), PorterDuff.Mode.MULTIPLY)
        }
    }

    private var selectionEnabled = false

    /** Replaces the rows (the library's downloaded skins); a null list empties the adapter. */
    @JvmName("setItemList")
    fun setItems(list: List<Any>?) = updateItems(list.orEmpty(), true, false)

    /** Selection mode of the library list; every row rebinds when it changes. */
    fun setSelectionEnabled(enabled: Boolean) {
        if (selectionEnabled == enabled) return
        selectionEnabled = enabled
        notifyDataSetChanged()
    }
}
