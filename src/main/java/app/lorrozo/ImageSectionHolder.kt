/*
 * Shows a horizontal strip of screenshots that snaps to an item, inside one row. bindImages
 * attaches the lazily created ScreenshotAdapter and passes it the URL list only when that list
 * differs from the adapter's current one.
 */
package app.lorrozo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.R
import screen.peltaRio.ScreenshotAdapter

class ImageSectionHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    private val imageAdapter: ScreenshotAdapter by lazy {
        ScreenshotAdapter(glideRequests, onItemClickListener)
    }

    init {
        itemView.findViewById<RecyclerView>(R.id.item_list).apply {
            layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        }
        // LinearSnapHelper makes a fling settle with an item centred.
        LinearSnapHelper().attachToRecyclerView(itemView.findViewById<RecyclerView>(R.id.item_list))
    }

    fun bindImages(urls: List<String>?) {
        // A null or empty list returns early, so any images from an earlier bind stay on screen.
        if (urls.isNullOrEmpty()) {
            return
        }
        if (itemView.findViewById<RecyclerView>(R.id.item_list).adapter != imageAdapter) {
            itemView.findViewById<RecyclerView>(R.id.item_list).adapter = imageAdapter
        }
        // Lists are compared by content, so an equal list in the same order skips the update.
        if (imageAdapter.getUrls() != urls) {
            imageAdapter.updateUrls(urls)
        }
    }

    companion object Factory {

        fun create(parent: ViewGroup,
                   glideRequests: GlideRequests,
                       onItemClickListener: ItemClickListener): ImageSectionHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(
                R.layout.view_holder_mod_detail_image_section, parent, false)
            return ImageSectionHolder(view, glideRequests, onItemClickListener)
        }

    }

}
