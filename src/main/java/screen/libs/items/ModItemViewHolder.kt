/*
 * Shows one library mod item row: its name, a category label with a tinted icon, a thumbnail and a
 * selection marker. The holder keeps the last item it bound. bind compares the new item with that
 * stored item and skips the category and thumbnail updates when they are unchanged, so bind must
 * store the new item as its last step. Clicks and long clicks on the row layout go to the shared
 * ItemClickListener, together with the row's layout position, the bound item and an action code.
 */
package screen.libs.items

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.repository.CategoryRepository
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.imageUrl
import com.cytetra.mcpe.craftmaster.repository.model.isSkin

class ModItemViewHolder(
    parent: View, 
    private val glideRequests: GlideRequests,
    onItemClickListener: ItemClickListener,
) : RecyclerView.ViewHolder(parent) {
    /**
     * Stays null until the first bind, so a click before binding reports a null item.
     */
    private var item: ModItemModel? = null

    init {
        // The listeners are set once and read item at click time, so they always report whichever
        // item was bound last.
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_item).setOnClickListener {
            onItemClick(onItemClickListener, this, it)
        }
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_item).setOnLongClickListener {
            onItemLongClick(onItemClickListener, this, it)
        }
    }

    fun bind(item: ModItemModel, selectionEnabled: Boolean) {
        // Leaves the text alone when it already matches, which avoids a needless relayout.
        if (itemView.findViewById<TextView>(ViewIds.text_view_name).text != item.name) {
            itemView.findViewById<TextView>(ViewIds.text_view_name).text = item.name
        }
        val previousCategory = this.item
        // Looks up the category only on the first bind or when catId differs from the previous
        // item; if no category has that id, the old label and icon stay on screen.
        if (previousCategory == null || previousCategory.catId != item.catId) {
            val category = CategoryRepository.getInstance()
                ?.categories
                ?.firstOrNull { it.id == item.catId }
            if (category != null) {
                itemView.findViewById<TextView>(ViewIds.text_view_category).text = category.name
                val icon = itemView.findViewById<ImageView>(ViewIds.image_view_category)
                icon.setImageResource(category.icon)
                // MULTIPLY tints the icon with the category's color resource.
                icon.setColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        category.color,
                    ),
                    PorterDuff.Mode.MULTIPLY,
                )
            }
        }
        // On the first bind the left side is null, so a non-null URL always loads here; on a
        // recycled row the image reloads only when the URL changes.
        if (previousCategory?.imageUrl() != item.imageUrl()) {
            val imageView = itemView.findViewById<ImageView>(ViewIds.image_view_thumbnail)
            // Skins use the three-argument load, and other items pass 20 to the other overload.
            if (item.isSkin()) {
                ImageLoader2.load(glideRequests, item.imageUrl(), imageView)
            } else {
                ImageLoader2.load(glideRequests, item.imageUrl(), 20, imageView)
            }
        }
        // Visibility must be set before the tint, because setSelectionVisible resets the marker to
        // the placeholder color and would wipe out the selected tint if it ran second.
        setSelectionVisible(selectionEnabled)
        setSelectionTint(item.selected)
        // Stored last so that the comparisons above still see the previous item.
        this.item = item
    }

    /**
     * A selected item gets the success color and an unselected one gets the placeholder color.
     */
    fun setSelectionTint(toColor: Boolean) {
        if (toColor) {
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.success,
                ),
                PorterDuff.Mode.MULTIPLY,
            )
        } else {
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.text_placeholder,
                ),
                PorterDuff.Mode.MULTIPLY,
            )
        }
    }

    fun setSelectionVisible(visible: Boolean) {
        if (visible) {
            val selectStatus = itemView.findViewById<ImageView>(ViewIds.image_view_selection)
            selectStatus.show()
            // Showing the marker also resets its tint to the placeholder color.
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.text_placeholder,
                ),
                PorterDuff.Mode.MULTIPLY,
            )
        } else {
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).hide()
        }
    }

    companion object {
        fun create(
            parent: ViewGroup, 
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener,
        ): ModItemViewHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_mod_item_lib, parent, false)
            return ModItemViewHolder(view, glideRequests, onItemClickListener)
        }

        // Action code 2 marks a plain click
        private fun onItemClick(
            listener: ItemClickListener, 
            viewHolder: ModItemViewHolder, 
            view: View,
        ) {
            listener.onItemClick(position = viewHolder.layoutPosition, item = viewHolder.item, payload = 2)
        }

        // Action code 4 marks a long click
        private fun onItemLongClick(
            listener: ItemClickListener, 
            viewHolder: ModItemViewHolder, 
            view: View,
        ): Boolean {
            listener.onItemClick(position = viewHolder.layoutPosition, item = viewHolder.item, payload = 4)
            // Returning true consumes the long press, so no plain click (action 2) follows on
            // release.
            return true
        }
    }
}
