/*
 * Shows a flat list of image URLs, one ImageHolder per entry, all sharing one image loader and
 * click listener; setUrls replaces the whole list and redraws it.
 */
package app.mod.detail

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.detail.holder.ImageHolder
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests

class ScreenshotAdapter(private val glideRequests: GlideRequests, private val onClickListener: ItemClickListener) : RecyclerView.Adapter<ImageHolder>() {

    val urls = mutableListOf<String>()

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        holder.bindImage(urls[position])
    }

    /**
     * Every row uses the same holder kind, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder  = ImageHolder.creator.create(parent, glideRequests, onClickListener)

    /**
     * A new list equal to the current urls, order included, is ignored, so nothing is redrawn.
     */
    fun setUrls(_urls: List<String>) {
        if (urls == _urls) {
            return
        }

        urls.clear()
        urls.addAll(_urls)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return urls.size
    }
}
