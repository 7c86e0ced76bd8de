/*
 * Binds a collection header row with the collection name, author name and author avatar. Each text
 * is written only when it differs from what the view already shows. The avatar is reloaded only
 * when its URL differs from that of the collection bound before, which the holder remembers across
 * binds.
 */
package app.collection.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroImportData
import com.cytetra.mcpe.craftmaster.repository.model.getAvatar

class TalmeTroHeaderViewHolder(parent: View, private val glideRequests: GlideRequests) :
    RecyclerView.ViewHolder(parent) {

    /**
     * Last bound item; null before the first bind, so the first avatar comparison differs unless
     * getAvatar itself returns null.
     */
    private var collection: TalmeTroImportData? = null

    fun bind(item: TalmeTroImportData) {
        if (itemView.findViewById<TextView>(ViewIds.text_view_collection_name).text != item.name)
            itemView.findViewById<TextView>(ViewIds.text_view_collection_name).text = item.name

        if (itemView.findViewById<TextView>(ViewIds.text_view_author_name).text != item.createBy.displayName)
            itemView.findViewById<TextView>(ViewIds.text_view_author_name).text = item.createBy.displayName

        if (item.createBy.getAvatar() != collection?.createBy?.getAvatar()) {
            ImageLoader2.load(
                glideRequests,
                item.createBy.getAvatar(),
                itemView.findViewById<ImageView>(ViewIds.image_view_avatar)
            )
        }

        // Stored after the avatar check so the next bind compares against this collection's
        // avatar.
        collection = item
    }


    companion object {
        fun create(parent: ViewGroup, glideRequests: GlideRequests): TalmeTroHeaderViewHolder {
            return TalmeTroHeaderViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_mod_collection_preview_header, parent, false), glideRequests)
        }
    }
}
