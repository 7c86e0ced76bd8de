/*
 * Binds one mod item into a collection preview row: its name, its category label with a tinted
 * icon, and a thumbnail image. The holder keeps the last item it bound and compares against it, so
 * the category and image are set again only when they differ from that item. The name is compared
 * against the text already in the view. create inflates the row layout and pairs it with the Glide
 * request manager passed in.
 */
package app.collection.ui

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.imageUrl

class ModItemViewHolder(parent: View, private val glideRequests: GlideRequests) :
    RecyclerView.ViewHolder(parent) {

    /**
     * Last item passed to bind; it is null until the first bind, so the comparisons below then
     * differ for any non-null category id or image URL.
     */
    private var boundItem: ModItemModel? = null
    fun bind(item: ModItemModel) {
        if (itemView.findViewById<TextView>(ViewIds.text_view_name).text != item.name)
            itemView.findViewById<TextView>(ViewIds.text_view_name).text = item.name

        // If the repository instance, its category list or a category with this id is missing, the
        // label and icon are left unchanged.
        if (boundItem?.catId != item.catId)
            CategoryRepository.getInstance()?.categories?.find { it.id == item.catId }?.let {
                itemView.findViewById<TextView>(ViewIds.text_view_category).text = it.name
                itemView.findViewById<ImageView>(ViewIds.image_view_category).apply {
                    setImageResource(it.icon)
                    // MULTIPLY mode tints the icon's pixels by the category color.
                    setColorFilter(
                        ContextCompat.getColor(itemView.context, it.color), PorterDuff.Mode.MULTIPLY
                    )
                }
            }

        // The image load is skipped when the URL matches the previous item's, so rebinding the
        // same item does not restart it.
        if (boundItem?.imageUrl() != item.imageUrl())
            ImageLoader2.load(glideRequests, item.imageUrl(), itemView.findViewById(ViewIds.image_view_thumbnail))

        // This is stored last, so the comparisons above still see the previous item.
        boundItem = item
    }

    companion object {
        /**
         * The layout is inflated without attaching it to parent, because RecyclerView attaches
         * rows itself.
         */
        fun create(parent: ViewGroup, glideRequests: GlideRequests) = ModItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_mod_item_collection_preview, parent, false),
            glideRequests
        )
    }
}
