/*
 * Shows a horizontally scrolling, snapping strip of screenshot URLs inside a detail list row. The
 * layout manager and snap helper are set once when the holder is built. setImages attaches a
 * lazily made ScreenshotAdapter and hands it new URLs only when they differ from what it already
 * holds.
 */
package app.detail.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.mod.detail.ScreenshotAdapter
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests

class ImageSectionViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) :
    RecyclerView.ViewHolder(parent) {

    /**
     * Built on first use inside setImages, so a holder that never gets images never creates it;
     * the same instance is kept for the holder's life.
     */
    private val adapter by lazy {
        ScreenshotAdapter(glideRequests, onItemClickListener)
    }

    init {
        itemView.findViewById<RecyclerView>(ViewIds.rvScreenshots).layoutManager =
            LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        // snap helper from the shrunk RecyclerView library
        LinearSnapHelper().attachToRecyclerView(itemView.findViewById<RecyclerView>(ViewIds.rvScreenshots))
    }

    fun setImages(images: List<String>?) {
        // A null or empty list returns early and leaves any earlier adapter and URLs on screen.
        if (images.isNullOrEmpty()) return
        if (itemView.findViewById<RecyclerView>(ViewIds.rvScreenshots).adapter != adapter)
            itemView.findViewById<RecyclerView>(ViewIds.rvScreenshots).adapter = adapter
        if (adapter.urls != images)
            adapter.setUrls(images)
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): ImageSectionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_mod_detail_image_section, parent, false)
            return ImageSectionViewHolder(view, glideRequests, onItemClickListener)
        }
    }
}
