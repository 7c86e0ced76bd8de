package app.talmetro

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import app.collection.view.ModItemViewHolder
import app.glide.GlideRequests
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel

internal class ModItemAdapter(private val glideRequests: GlideRequests,
                              private val onItemClickListener: ItemClickListener) : BaseListAdapter() {

    override fun getItemCount(): Int {
        // Shows at most five rows: 3 items give 3 rows, and 8 items give 5.
        return if (getItems().size <= 5) getItems().size else 5
    }

    override fun getItemViewType(position: Int): Int {
        return 100
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModItemViewHolder
            = ModItemViewHolder.create(parent,glideRequests,onItemClickListener)

    fun setItems(items: List<ModItemModel>?) {
        // Null or empty skips the diff and clears everything with a full refresh.
        if (items.isNullOrEmpty()) {
            getItems().clear()
            notifyDataSetChanged()
            return
        }

        // The callback receives getItems() itself, so the diff has to finish before that list is
        // cleared and refilled.
        val diffResult = DiffUtil.calculateDiff(ModItemDiffCallback(getItems(), items))
        getItems().clear()
        getItems().addAll(items)
        diffResult.dispatchUpdatesTo(getUpdateCallback())

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ModItemViewHolder) return
        // Assumes every stored element is a ModItemModel; any other type throws here.
        val item = getItems()[position] as ModItemModel
        holder.bind(item)
    }
}
