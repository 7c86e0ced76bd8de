/*
 * Shows one mod item row in a picker list: its name, category label and tinted icon, thumbnail,
 * and an add/added toggle. bind compares each new item against the one held in boundItem, so
 * recycled rows skip the category lookup and image load when those inputs are unchanged. Tapping
 * the select icon flips it at once and passes code 100, layoutPosition and the bound item to the
 * listener. create inflates the row layout for a parent RecyclerView.
 */
package app.zenmerio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.imageUrl

class ModItemViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    /**
     * Last item passed to bind; null until the first bind, and read by the click handler and by
     * bind's comparisons.
     */
    private var boundItem: ModItemModel? = null

    init {
        itemView.findViewById<ImageView>(ViewIds.imageSelect).setOnClickListener {
            // Flip the visible state immediately, then report the click.
            setSelectedIcon(!(boundItem?.selected ?: false))
            // layoutPosition is read when the click happens, so it reflects the row's current
            // place in the layout.
            onItemClickListener.onItemClick(100, layoutPosition, boundItem)
        }
    }

    fun bind(data: ModItemModel) {
        if (itemView.findViewById<TextView>(ViewIds.textName).text != data.name) {
            itemView.findViewById<TextView>(ViewIds.textName).text = data.name
        }
        // The lookup runs only when catId differs from the previous item; if no category matches,
        // the category views are left unchanged.
        if (boundItem?.catId != data.catId) {
            val category = CategoryRepository.getInstance()?.categories?.find { it.id == data.catId }
            if (category != null) {
                itemView.findViewById<TextView>(ViewIds.textCategory).text = category.name
                itemView.findViewById<ImageView>(ViewIds.imageCategory).let {
                    it.setImageResource(category.icon)
                    // MULTIPLY tints the icon with the category's colour resource.
                    it.setColorFilter(
                        ContextCompat.getColor(itemView.context, category.color),
                        android.graphics.PorterDuff.Mode.MULTIPLY
                    )
                }
            }
        }
        if (boundItem?.imageUrl() != data.imageUrl())
            ImageLoader2.load(glideRequests, data.imageUrl(), itemView.findViewById(ViewIds.imageThumbnail))
        setSelectedIcon(data.selected)
        // Assigned last so the checks above compare against the previous item, not this one.
        boundItem = data
    }

    /** Toggles the add (+) / added (tick) indicator for the item's collection state. */
    fun setSelectedIcon(selected: Boolean) {
        itemView.findViewById<ImageView>(ViewIds.imageSelect)
            .setImageResource(if (selected) R.drawable.ic_tick else R.drawable.ic_plus_circle)
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): ModItemViewHolder {
            // Inflating against parent with attachToRoot false keeps its layout params while
            // leaving RecyclerView to attach the view.
            return ModItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_mod_picker_item, parent, false),
                glideRequests,
                onItemClickListener
            )
        }
    }
}
