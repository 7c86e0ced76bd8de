/*
 * One image in a detail screen's image list. bindImage converts the string with toImageUrl and
 * loads it into the icon view through ImageLoader2. A click anywhere on the row reports code 2
 * with the holder's layout position. Holders are built through the companion Creator.
 */
package app.detail.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2

class ImageHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    onItemClickListener: ItemClickListener
) :
    RecyclerView.ViewHolder(parent) {

    init {
        itemView.setOnClickListener { v ->
            onItemClick(onItemClickListener, this, v)
        }
    }

    private fun onItemClick(onItemClickListener: ItemClickListener, holder: ImageHolder, v: View) {

        // The position is read when the click happens, so it reflects where the row currently sits
        // in the layout.
        onItemClickListener
            .onItemClick(2, holder.layoutPosition)
    }

    fun bindImage(image: String) {

        // The image string is converted by toImageUrl before loading, with the same GlideRequests
        // the holder was built with.
        ImageLoader2.load(
            glideRequests,
            image.toImageUrl(),
            20,
            itemView.findViewById<ImageView>(R.id.icon)
        )
    }

    class Creator {

        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): ImageHolder {

            // The view is inflated with attachToRoot false; RecyclerView adds it to the parent.
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_holder_mod_detail_image_item, parent, false)

            return ImageHolder(view, glideRequests, onItemClickListener)
        }
    }

    companion object {

        val creator = Creator()
    }
}
