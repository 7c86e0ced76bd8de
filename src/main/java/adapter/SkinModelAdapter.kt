/*
 * Shows pages of skin-editor parts through BaseListAdapter's items, flagging the part whose thumb
 * equals the chosen model's; submitModels replaces the list, loading state and choice together,
 * while setSelectedModel only moves the flags and rebinds.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.LoadMoreItemViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import wellanix.ThumbnailViewHolder

/**
 * The part thumbnails of the selected category; the model in use is highlighted. A footer row
 * shows while more pages are loading.
 */
class SkinModelAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : BaseListAdapter() {

    private var selectedModel: BelbeNexModel? = null

    fun submitModels(models: List<BelbeNexModel>?, loading: Boolean, selected: BelbeNexModel?) {
        selectedModel = selected
        // Matched by thumb, not identity, so a part from a fresh query still counts as chosen; a
        // null choice clears every flag.
        models?.forEach { it.selected = it.thumb == selected?.thumb }
        updateItems(models, true, loading)
    }

    fun setSelectedModel(model: BelbeNexModel?) {
        selectedModel = model
        items.forEach { if (it is BelbeNexModel) it.selected = it.thumb == model?.thumb }
        notifyDataSetChanged()
    }

    /**
     * 100 is a thumbnail row, 102 the footer: with 10 items, any position from 10 on gets the
     * footer type.
     */
    override fun getItemViewType(position: Int): Int = if (position < items.size) 100 else 102

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 100) ThumbnailViewHolder.create(parent, glideRequests, onItemClickListener)
        else LoadMoreItemViewHolder.create(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer rows need no binding.
        if (holder is ThumbnailViewHolder) holder.bind(items[position] as BelbeNexModel)
    }
}
