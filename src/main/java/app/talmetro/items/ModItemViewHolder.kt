/*
 * Binds one mod item row in a collection list and reports taps and long presses on it to the
 * supplied listener. bind() compares the incoming item with the previously bound one, kept in
 * boundItem, so it rewrites the name, category views and thumbnail only when they changed.
 * Selection visuals are split into two methods: setSelectionVisible shows or hides the selection
 * icon, and setSelectionTint then colours it. bind() calls them in that order. Holders are built
 * through the shared FACTORY, which inflates the row layout.
 */
package app.talmetro.items

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.repository.CategoryRepository
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.imageUrl

class ModItemViewHolder(
    parent: View,
    val glideRequests: GlideRequests,
    val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {
    /**
     * The last item passed to bind(). It is null until the first bind, and click callbacks forward
     * it as it is, so a tap before any bind reports null.
     */
    var boundItem: ModItemModel? = null
    /**
     * True only when the last category lookup found a match, so a failed lookup forces another
     * attempt on the next bind even if catId is unchanged.
     */
    private var categoryShown = false

    init {
        itemView.findViewById<RelativeLayout>(ViewIds.layout_item).setOnClickListener(this::onItemClick)
        itemView.findViewById<RelativeLayout>(ViewIds.layout_item).setOnLongClickListener(
            this::onItemLongClick
        )
    }

    fun bind(item: ModItemModel, selectionMode: Boolean) {
        // Setting the text only when it differs avoids needless text relayout when the same item
        // is rebound, for example after a selection change.
        if (itemView.findViewById<TextView>(ViewIds.text_view_name).text != item.name) {
            itemView.findViewById<TextView>(ViewIds.text_view_name).text = item.name
        }

        // Category label, icon and tint change on first bind, a new catId, or while no category has
        // been shown yet. If no category matches, those views are cleared and a later bind retries.
        val shouldRefreshSourceLabel = boundItem == null || boundItem?.catId != item.catId || !categoryShown
        // Example: the previous item had catId 3, the new one has catId 3 and categoryShown is
        // true, so this block is skipped. If the new catId is 5, it runs.
        if (shouldRefreshSourceLabel) {
            categoryShown = false
            // If the repository instance is null, or no category has this id, the chain yields
            // nothing and categoryShown stays false.
            CategoryRepository.getInstance()
                ?.categories
                ?.firstOrNull { it.id == item.catId }
                ?.let { category ->
                    itemView.findViewById<TextView>(ViewIds.text_view_category).text = category.name
                    itemView.findViewById<ImageView>(ViewIds.image_view_category).setImageResource(category.icon)
                    itemView.findViewById<ImageView>(ViewIds.image_view_category).setColorFilter(
                        ContextCompat.getColor(itemView.context, category.color),
                        PorterDuff.Mode.MULTIPLY
                    )
                    categoryShown = true
                }
            if (!categoryShown) {
                itemView.findViewById<TextView>(ViewIds.text_view_category).text = null
                itemView.findViewById<ImageView>(ViewIds.image_view_category).setImageDrawable(null)
                itemView.findViewById<ImageView>(ViewIds.image_view_category).clearColorFilter()
            }
        }

        // On the first bind the left side is null, so a load is skipped only when the new item's
        // URL is also null.
        val shouldRefreshImage = boundItem?.imageUrl() != item.imageUrl()
        if (shouldRefreshImage) {
            ImageLoader2.load(glideRequests, item.imageUrl(), itemView.findViewById(ViewIds.image_view_thumbnail))
        }

        // Order matters: showing the icon resets it to the placeholder tint, and the selected tint
        // must be applied after that to win.
        setSelectionVisible(selectionMode)
        setSelectionTint(item.selected)
        // Assigned last so that every comparison above is made against the previously bound item.
        boundItem = item
    }

    fun setSelectionTint(selected: Boolean) {
        if (selected) {
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
                ContextCompat.getColor(itemView.context, R.color.success),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
                ContextCompat.getColor(itemView.context, R.color.text_placeholder),
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    fun setSelectionVisible(visible: Boolean) {
        if (visible) {
            ViewUtils.show(itemView.findViewById(ViewIds.image_view_selection))
            // Resets to the unselected colour each time the icon is shown, so a recycled row never
            // keeps another item's selected tint.
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
                ContextCompat.getColor(itemView.context, R.color.text_placeholder),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            ViewUtils.hide(itemView.findViewById(ViewIds.image_view_selection))
        }
    }

    private fun onItemClick(view: View) {
        // Reports the adapter's current layout position together with boundItem. The short press
        // and the long press differ only in the last argument.
        onItemClickListener.onItemClick(
            6,
            layoutPosition,
            boundItem,
            2
        )
    }

    private fun onItemLongClick(view: View): Boolean {
        onItemClickListener.onItemClick(
            6,
            layoutPosition,
            boundItem,
            4
        )
        // Returning true consumes the long press, so the plain click listener does not also fire
        // for the same gesture.
        return true
    }

    class Factory {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): ModItemViewHolder {
            // attachToRoot is false because RecyclerView attaches item views itself; the parent is
            // passed only so the layout params resolve.
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.view_holder_mod_item_in_collection_detail,
                parent,
                false
            )
            return ModItemViewHolder(view, glideRequests, onItemClickListener)
        }
    }

    companion object {
        val FACTORY = Factory()
    }
}
