/*
 * Shows one skin image in a list row, loading it through ImageLoader2 and reporting taps as code 2
 * with the row's position.
 */
package app.lorrozo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl

class SkinImageItemHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    init {
        itemView.setOnClickListener {
            // layoutPosition is read when the tap happens, so it gives the row's current place in
            // the list rather than its place when it was bound.
            onItemClickListener.onItemClick(2,
                layoutPosition)
        }
    }

    fun loadImage(url: String) {
        // The string is converted with toImageUrl before it is loaded into the img view.
        ImageLoader2.load(glideRequests, url.toImageUrl(),
            itemView.findViewById<ImageView>(R.id.img))
    }

    companion object Factory {

        fun create(parent: ViewGroup,
                   glideRequests: GlideRequests,
                   onItemClickListener: ItemClickListener): SkinImageItemHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_skin_detail_image_item, parent, false)
            return SkinImageItemHolder(view, glideRequests, onItemClickListener)
        }

    }

}
