/*
 * Feeds a RecyclerView from a list in which an entry equal to 105 becomes a header row showing the
 * separately held collection, ModItemModel entries become mod rows and anything else goes to the
 * base adapter. setItems replaces the whole list and refreshes everything, while setCollection
 * swaps only the header data and refreshes position 0, so that refresh reaches the header only if
 * the 105 entry sits first.
 */
package app.collection.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroImportData
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import java.util.ArrayList

class TalmeTroAdapter(private val glideRequests: GlideRequests) : BaseListAdapter() {
    /**
     * Header data kept apart from items; while it is null, bindHeader returns without binding and
     * the header row keeps its old content.
     */
    private var collection: TalmeTroImportData? = null

    // View types: 105 = collection header, 100 = mod item, 103 = other
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when {
            item == 105 -> 105
            item is ModItemModel -> 100
            else -> 103
        }
    }


    fun bindHeader(holder: TalmeTroHeaderViewHolder, position: Int) {
        holder.bind(collection ?: return)
    }

    fun bindItem(holder: ModItemViewHolder, position: Int) {
        holder.bind(items[position] as? ModItemModel ?: return)
    }


    fun setCollection(collection: TalmeTroImportData?) {
        this.collection = collection
        // Guarded so position 0 is refreshed only when a row exists.
        if (itemCount > 0)
            notifyItemChanged(0)
    }


    @JvmName("setItemList")
    fun setItems(list: List<Any>?) {
        items.clear()
        items.addAll((if (list.isNullOrEmpty()) ArrayList<Any>() else list))
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TalmeTroHeaderViewHolder -> {
                bindHeader(holder, position)
            }
            is ModItemViewHolder -> {
                bindItem(holder, position)
            }
            else -> {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            100 -> {
                ModItemViewHolder.create(parent, glideRequests)
            }
            105 -> {
                TalmeTroHeaderViewHolder.create(parent, glideRequests)
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }
}
