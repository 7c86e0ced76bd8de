package app.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import skin.adapter.SkinItemViewHolder

/**
 * Skin rows of one section type; the section type picks the row layout. Rows past the items are
 * the load-more footer.
 */
class SkinItemAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener,
    private val sectionType: Int
) : BaseListAdapter() {

    override fun getItemViewType(position: Int): Int =
        if (position < items.size && items[position] is SkinItemModel) 100 else 102

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 100) SkinItemViewHolder.create(parent, sectionType, glideRequests, onItemClickListener)
        else LoadMoreItemViewHolder.create(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SkinItemViewHolder) holder.bind(items[position] as SkinItemModel)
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
