/*
 * Holds the cover image row of a collection detail list. The holder loads the cover through
 * ImageLoader2 with the shared GlideRequests and wires no click handling of its own.
 */
package app.collection.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2

class ImageViewHolder(parent: View, val glideRequests: GlideRequests, val onItemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(parent) {

    companion object Factory {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): ImageViewHolder {
            val convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_collection_detail_image, parent, false)
            return ImageViewHolder(convertView, glideRequests, onItemClickListener)
        }
    }

    /**
     * The cover string is passed straight through with the fixed arguments 8 and -1; this holder
     * does no null or empty check.
     */
    fun bindCover(cover: String) {
        ImageLoader2.load(glideRequests, cover, 8, itemView.findViewById<ImageView>(ViewIds.image_view_cover), -1)
    }
}
