/*
 * Binds one mod item in a collection list: the title, the category label and tinted icon looked up
 * in CategoryRepository, and the preview image through ImageLoader2. The holder remembers the last
 * bound item, and uses it to skip view updates whose inputs did not change and to report which
 * item was tapped. The click listener is set once in init, while bind runs on every reuse of the
 * holder.
 */
package app.ui.holder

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
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.imageUrl

class ModItemCollectionHolder(
        parent: View,
        val glideRequests: GlideRequests,
        private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    /**
     * Item shown by this holder before the current bind; null until the first bind.
     */
    private var boundItem: ModItemModel? = null

    init {
        itemView.findViewById<RelativeLayout>(ViewIds.MOD_ITEM_COLLECTION_CONTENT_ID).setOnClickListener(this@ModItemCollectionHolder::onItemClick)
    }

    private fun onItemClick(view: View?) {
        // Reports the layoutPosition read at tap time with the item stored by the latest bind,
        // which is null if the row is tapped before any bind.
        onItemClickListener.onItemClick(
                2,
                position = layoutPosition,
                item = boundItem
        )
    }

    fun bind(item: ModItemModel) {
        item.also {
            if (itemView.findViewById<TextView>(ViewIds.MOD_ITEM_COLLECTION_TITLE_ID).text != it.name) {
                itemView.findViewById<TextView>(ViewIds.MOD_ITEM_COLLECTION_TITLE_ID).text = it.name
            }

            // Category and image views are only refreshed when they differ from the previous item
            if (boundItem?.catId != it.catId) {
                // On the first bind boundItem is null, so this runs unless catId itself is null.
                // If no category matches, the previous category text and icon stay visible.
                CategoryRepository.getInstance().categories.find { cm -> cm.id == it.catId }?.also { cm ->
                    itemView.findViewById<TextView>(ViewIds.MOD_ITEM_COLLECTION_CAT_TITLE_ID).text = cm.name
                    itemView.findViewById<ImageView>(ViewIds.MOD_ITEM_COLLECTION_CAT_IMAGE_ID).run {
                        setImageResource(cm.icon)
                        // MULTIPLY tints the icon with the category's color resource.
                        setColorFilter(ContextCompat.getColor(itemView.context, cm.color), PorterDuff.Mode.MULTIPLY)
                    }
                }
            }

            if (boundItem?.imageUrl() != it.imageUrl()) {
                ImageLoader2.load(
                        glideRequests,
                        it.imageUrl(),
                        itemView.findViewById(ViewIds.IMAGE_ID)
                )
            }

            // Stored last because the checks above compare against the previous item.
            boundItem = it
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup, glideRequests: GlideRequests, onItemClickListener: ItemClickListener): ModItemCollectionHolder = ModItemCollectionHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_holder_mod_item_in_collection, parent, false),
                glideRequests,
                onItemClickListener
        )
    }

}
