/*
 * Builds and fills one skin-set card: create inflates the card layout and wraps it, the
 * constructor attaches one click handler to the card layout, and bind stores the current
 * CategoryModel, sets the name text and loads the cover image.
 */
package app.elvabex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl
import java.util.Locale

/**
 * Skin-set card showing the set's name (first letter capitalized) and its cover image.
 */
class SkinSetViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    /**
     * Holds the last bound item, so the single click handler reports whatever the holder shows
     * after recycling; it stays null until bind runs.
     */
    private var category: CategoryModel? = null

    init {
        itemView.findViewById<RelativeLayout>(ViewIds.itemLayout).setOnClickListener {
            // Only the third argument carries data; the others are fixed as null, null and 0.
            onItemClickListener.onItemClick(null, null, category, 0)
        }
    }

    fun bind(item: CategoryModel) {
        category = item
        val tv = itemView.findViewById<TextView>(ViewIds.nameText)

        // Example: "ocean" shows as "Ocean", while a name starting with a digit or an uppercase
        // letter is left unchanged.
        tv.text = item.name.replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        }

        ImageLoader2.load(
            glideRequests,
            item.cover().toImageUrl(),
            itemView.findViewById<ImageView>(ViewIds.coverImage),
            R.drawable.placeholder_skin
        )
    }

    companion object Factory {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): SkinSetViewHolder {
            // attachToRoot is false so the RecyclerView adds the view itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_skin_set_item, parent, false)
            return SkinSetViewHolder(view, glideRequests, onItemClickListener)
        }
    }
}
