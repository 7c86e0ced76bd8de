/*
 * Feeds a RecyclerView with two row kinds: positions holding a ModItemModel become
 * ModItemViewHolder rows, and every other type code becomes a LoadMoreItemViewHolder. The items
 * list comes from BaseListAdapter.
 */
package app.moditem

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests

class ModItemAdapter(
    val glideRequests: GlideRequests,
    val onItemClickListener: ItemClickListener
) :
    BaseListAdapter() {

    /**
     * Positions at or past items.size get 102, ModItemModel entries get 100, and any other entry
     * gets -1. onCreateViewHolder only checks for 100.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position >= items.size) {
            102
        } else if (items[position] is ModItemModel) {
            100
        } else {
            -1
        }
    }

    /**
     * The safe cast leaves load-more holders unbound. items[position] is read and cast only when
     * the holder is a ModItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ModItemViewHolder)?.bind(items[position] as ModItemModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 100) {
             ModItemViewHolder.Companion.create(
                parent,
                glideRequests,
                onItemClickListener
            )
        } else {
            // Both 102 and -1 reach this branch.
            LoadMoreItemViewHolder.Companion.create(parent)
        }
    }
}
