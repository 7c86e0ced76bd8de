/*
 * Displays one mod item inside a collection: its name, a category label and tinted icon looked up
 * in the shared category list, and a thumbnail loaded through the Glide request manager. bind
 * remembers the last item it showed and skips any view update whose source value is unchanged. A
 * tap on the row layout reports the layout position and that remembered item to the listener.
 */
package app.collection.view

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.imageUrl

/**
 * ViewHolder that displays Mod item in collection.
 */
class ModItemViewHolder(
        parent: View,
        private val glideRequests: GlideRequests,
        private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {
    /**
     * Last bound item; it is null until the first bind, so the first call always looks up the
     * category and loads the image.
     */
    private var item: ModItemModel? = null

    init {
        itemView.findViewById<RelativeLayout>(ViewIds.layout_item).setOnClickListener(this::onItemClick)
    }

    private fun onItemClick(v: View) {
        // Sends layoutPosition with the item captured at the last bind; a tap before any bind
        // sends a null item.
        onItemClickListener.onItemClick(
                6,
                layoutPosition,
                item
        )
    }

    fun bind(_item: ModItemModel) {
        if (itemView.findViewById<TextView>(ViewIds.text_view_title).text != _item.name) {
            itemView.findViewById<TextView>(ViewIds.text_view_title).text = _item.name
        }

        // The check compares with the previous item's catId, so a recycled row showing a new item
        // of the same category keeps its current label and icon.
        if (this.item?.catId != _item.catId) {
            val category = CategoryRepository.getInstance()?.categories?.firstOrNull { cate ->
                cate.id == _item.catId
            }
            // When no category matches, the label and icon keep what they showed before, which may
            // belong to an earlier item.
            if (category != null) {
                itemView.findViewById<TextView>(ViewIds.text_view_category).text = category.name
                itemView.findViewById<ImageView>(ViewIds.image_view_category).setImageResource(category.icon)
                itemView.findViewById<ImageView>(ViewIds.image_view_category).setColorFilter(
                        ContextCompat.getColor(itemView.context, category.color),
                        PorterDuff.Mode.MULTIPLY
                )
            }
        }

        // The image reloads only when the URL differs, which avoids repeated Glide requests when
        // the same item is rebound.
        if (this.item?.imageUrl() != _item.imageUrl()) {
            ImageLoader2.load(
                    glideRequests,
                    _item.imageUrl(),
                    itemView.findViewById<ImageView>(ViewIds.image_view_thumbnail)
            )
        }
        // Stored last, so the comparisons above still see the previous item.
        this.item = _item
    }

    companion object {
        fun create(
                parent: ViewGroup,
                glideRequests: GlideRequests,
                onItemClickListener: ItemClickListener
        ): ModItemViewHolder {
            val parentView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_mod_item_in_collection_detail, parent, false)
            return ModItemViewHolder(parentView, glideRequests, onItemClickListener)
        }
    }
}
