/*
 * Shows a collection header row: the Factory inflates the header layout unattached and passes in
 * the Glide request manager, and bind sets the title and asks ImageLoader2 to load the image URL
 * into the image view.
 */
package app.ui.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R

class HeaderHolder(
        parent: View, private val glideRequests: GlideRequests) : RecyclerView.ViewHolder(parent) {

    fun bind(title: String?, imageUrl: String?) {
        // A null or empty title leaves the TextView untouched, so a recycled holder keeps the
        // title it showed before.
        if (!(title == null || title.isEmpty())) {
            itemView.findViewById<TextView>(ViewIds.TITLE_ID).text = title
        }

        ImageLoader2.load(
                glideRequests,
                imageUrl,
                itemView.findViewById(ViewIds.IMAGE_ID)
        )
    }

    companion object Factory {
        fun create(parent: ViewGroup, glideRequests: GlideRequests): HeaderHolder = HeaderHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_holder_collection_float_header, parent, false),
                glideRequests
        )

    }
}
