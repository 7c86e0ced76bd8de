package app.gallery

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests

class PhotoAdapter(
    private val glideRequests: GlideRequests
): RecyclerView.Adapter<PhotoViewHolder>() {
    private val urls = mutableListOf<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PhotoViewHolder.create(parent, glideRequests)
    override fun getItemCount() = urls.size

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder.bind(urls[position])
    }

    /**
     * Replaces the whole list and redraws every item. Skipped when the given list equals the
     * one already held, e.g. the same list again.
     */
    fun setUrls(url: List<String>) {
        if (urls == url) return
        urls.clear()
        urls.addAll(url)
        notifyDataSetChanged()
    }
}
