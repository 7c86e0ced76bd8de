/*
 * Adapter for a list whose first two positions are always a header and a float description,
 * followed by mod item rows. The view type is chosen by position for those two slots and by entry
 * type afterwards. Each bind method checks that the entry has the expected shape and otherwise
 * leaves the holder as it is. Types it does not handle fall back to BaseListAdapter, and
 * submitItems updates the list through a DiffUtil result or a full reset.
 */
package app.talmetro.mixed

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.talmetro.ModItemDiffCallback
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holder.FloatDescriptionHolder
import app.ui.holder.HeaderHolder
import app.ui.holder.ModItemCollectionHolder
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel

class MixedListAdapter(
    val glideRequests: GlideRequests,
    val onItemClickListener: ItemClickListener
) : BaseListAdapter() {
    override fun getItemViewType(position: Int): Int {
        // Positions 0 and 1 get their types from position alone, whatever entries occupy them.
        when (position) {
            // header
            0 -> return 105
            // float description
            1 -> return 109
        }
        return if (items[position] is ModItemModel) {
            100
        } else {
            103
        }
    }

    fun bindHeaderViewHolder(viewHolder: FloatDescriptionHolder, pos: Int) {
        val `object` = items[pos]
        // The float description slot expects a String entry and uses it as the title.
        if (`object` !is String) return
        viewHolder.setTitle(`object`)
    }

    fun bindBannerViewHolder(viewHolder: HeaderHolder, pos: Int) {
        val item = items[pos]
        // The header slot expects a map with "title" and "image" keys; a missing key is passed on
        // as null.
        if (item !is Map<*, *>) return
        @Suppress("UNCHECKED_CAST")
        val values = item as Map<String, String?>
        viewHolder.bind(values["title"], values["image"])
    }

    fun bindModItemViewHolder(viewHolder: ModItemCollectionHolder, pos: Int) {
        val item = items[pos]
        if (item !is ModItemModel) return
        viewHolder.bind(item)
    }

    fun submitItems(itemList: List<Any>) {
        // An empty list clears everything with one full notification instead of a diff.
        if (itemList.isEmpty()) {
            items.clear()
            notifyDataSetChanged()
            return
        }

        // The diff is calculated against the current items before replaceItems swaps them, since
        // both lists are needed.
        val diffResult = DiffUtil.calculateDiff(ModItemDiffCallback(items, itemList))
        replaceItems(itemList)
        diffResult.dispatchUpdatesTo(updateCallback)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Checks the holder's type rather than the view type, so each holder is bound by the
        // method written for its class.
        when {
            holder is HeaderHolder -> bindBannerViewHolder(holder, position)
            holder is FloatDescriptionHolder -> bindHeaderViewHolder(holder, position)
            holder is ModItemCollectionHolder -> bindModItemViewHolder(holder, position)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            105 -> HeaderHolder.Factory.create(parent, glideRequests)
            109 -> FloatDescriptionHolder.Factory.create(parent)
            100 -> ModItemCollectionHolder.Factory.create(
                parent,
                glideRequests,
                onItemClickListener
            )

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
}
