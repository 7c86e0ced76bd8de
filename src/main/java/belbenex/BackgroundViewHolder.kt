/*
 * Binds one background choice in a list to its row view and reports taps on it. The factory
 * inflates the row layout and builds the holder. The constructor wires the image's click to send
 * the holder's current backgroundKey to the listener. setBackground loads either a bundled
 * drawable or an image URL and then records the key, so a tap reports whichever key was bound
 * last, or null before any bind.
 */
package belbenex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide as gone
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl

class BackgroundViewHolder(
    parent: View,
    private val glide: GlideRequests, onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

        init {
            itemView.findViewById<ImageView>(ViewIds.image_view_background_item).setOnClickListener {
                handleClick(
                    onItemClickListener,
                    this,
                    it
                )
            }
        }

    companion object {
        fun create(
            parent: ViewGroup,
            glide: GlideRequests,
            onItemClickListener: ItemClickListener
        ): BackgroundViewHolder {
            return BackgroundViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_skin_editor_background, parent, false),
                glide, onItemClickListener
            )
        }

        private fun handleClick(
            onItemClickListener: ItemClickListener,
            holder: BackgroundViewHolder,
            view: View
        ) {
            onItemClickListener.onItemClick(
                "background-selector",
                item = holder.backgroundKey
            )
        }
    }

    var backgroundKey : String? = null

    fun setBackground(key : String?) {

        // Rebinding the same key is skipped, so a recycled row that already shows that key does
        // not reload its image; this relies on backgroundKey being assigned only after the load.
        if (backgroundKey == key) return

        // The literal key "empty" shows the overlay view and a bundled drawable instead of
        // fetching a URL.
        if (key == "empty") {
            itemView.findViewById<ImageView>(ViewIds.image_view_background_item_empty).show()
            ImageLoader2.load(
                glide,
                R.drawable.empty,
                itemView.findViewById<ImageView>(ViewIds.image_view_background_item)
            )
        } else {
            itemView.findViewById<ImageView>(ViewIds.image_view_background_item_empty).gone()
            // A null key reaches the loader as a null URL, because toImageUrl is only called on a
            // non-null key.
            ImageLoader2.load(
                glide,
                key?.toImageUrl(),
                8,
                itemView.findViewById<ImageView>(ViewIds.image_view_background_item)
            )
        }

        backgroundKey = key
    }

}
