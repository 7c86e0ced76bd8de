/*
 * Shows one image per url string in a RecyclerView, creating each row through SkinImageItemHolder
 * with the shared Glide requests and click listener. updateUrls swaps the whole list and redraws
 * everything unless the new list equals the one already held.
 */
package screen.peltaRio

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.lorrozo.SkinImageItemHolder

class ScreenshotAdapter(
    private val glideRequests: GlideRequests,
    private val onClickListener: ItemClickListener
) :
    RecyclerView.Adapter<SkinImageItemHolder>() {

    private val urls = mutableListOf<String>()

    /**
     * Returns the adapter's own mutable list, not a copy.
     */
    fun getUrls() = urls

    override fun onBindViewHolder(holder: SkinImageItemHolder, position: Int) {
        val url = urls[position]
        holder.loadImage(url)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkinImageItemHolder {
        return SkinImageItemHolder.create(parent, glideRequests, onClickListener)
    }


    fun updateUrls(_urls: List<String>) {
        // Returns when the incoming urls are the same as the held ones, in the same order.
        if (urls == _urls) {
            return
        }
        // Clearing and refilling keeps the same list instance that getUrls hands out.
        urls.clear()
        urls.addAll(_urls)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return urls.size
    }
}
