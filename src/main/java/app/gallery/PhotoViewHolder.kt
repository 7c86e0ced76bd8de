/*
 * Holds one image cell of a recycler list, which is built by create and filled by bind. create
 * inflates the item layout, and bind loads the image into that cell's zoomable photo view. The
 * same Glide request manager given at creation is used for every load in that cell.
 */
package app.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl
import com.github.chrisbanes.photoview.PhotoView

class PhotoViewHolder(
    parent: View,
    private val glideRequests: GlideRequests
) : RecyclerView.ViewHolder(parent) {

    companion object {
        /**
         * Passing the parent with attachToRoot false gives the view the parent's layout params,
         * while RecyclerView attaches the view itself.
         */
        fun create(viewGroup: ViewGroup, glideRequests: GlideRequests): PhotoViewHolder {
            return PhotoViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.view_holder_image_item,
                    viewGroup,
                    false
                ),
                glideRequests
            )
        }
    }

    /**
     * The plain string is converted with toImageUrl before it is loaded.
     */
    fun bind(url: String) {
        ImageLoader2.load(
            glideRequests,
            url.toImageUrl(),
            itemView.findViewById<PhotoView>(ViewIds.photoView)
        )
    }
}
