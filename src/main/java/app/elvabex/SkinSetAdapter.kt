/*
 * Turns the adapter's items into skin-set cards and a load-more footer: getItemViewType picks a
 * code per position, onCreateViewHolder builds the matching holder, and onBindViewHolder fills
 * only the cards.
 */
package app.elvabex

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel

class SkinSetAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : BaseListAdapter() {

    override fun getItemViewType(position: Int): Int {
        // 102: load-more footer, 100: skin-set item
        if (position >= items.size) return 102
        if (items[position] is CategoryModel) return 100
        // Items that are not CategoryModel get -1, which onCreateViewHolder also turns into a
        // load-more holder, since it tests only for 100.
        return -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders are never bound, so the cast and index below run only for cards.
        if (holder is SkinSetViewHolder) {
            holder.bind(items[position] as CategoryModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 100) {
            SkinSetViewHolder.create(parent, glideRequests, onItemClickListener)
        } else {
            LoadMoreItemViewHolder.create(parent)
        }
    }
}
