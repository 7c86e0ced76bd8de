/*
 * Shows one local skin file in the library list: its name, a preview image loaded from a file
 * path, and a selection ring. The ring's visibility follows selection mode and its tint follows
 * the entry's selected flag. The last bound entity is kept in item, and both the click handlers
 * and the next bind depend on it. Clicks and long presses on the root layout go to the shared
 * ItemClickListener with the holder's layout position and item, told apart only by payload 2
 * versus 4.
 */
package app.libs.skinfiles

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
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import java.io.File

/**
 * What: ViewHolder for LocalFileEntity with selection ring + visibility.
 */
class SkinFileViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    /**
     * Null until the first bind, so a click before then reports a null item.
     */
    var item: LocalFileEntity? = null

    init {
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_root).setOnClickListener { view -> onItemClick(onItemClickListener, this, view) }
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_root).setOnLongClickListener { view -> onItemLongClick(onItemClickListener, this, view) }
    }

    fun bind(_item: LocalFileEntity, selectionMode: Boolean) {
        if (itemView.findViewById<TextView>(ViewIds.text_view_name).text != _item.name) {
            itemView.findViewById<TextView>(ViewIds.text_view_name).text = _item.name
        }

        // Compares with the previously bound item, so a recycled holder showing the same preview
        // path keeps its image. A null or blank preview starts no load and clears the image.
        if (item?.preview != _item.preview) {
            val prev = _item.preview
            if (!prev.isNullOrBlank()) {
                ImageLoader2.load(glideRequests, File(prev), itemView.findViewById(ViewIds.image_view_preview))
            } else {
                glideRequests.clear(itemView.findViewById<ImageView>(ViewIds.image_view_preview))
                itemView.findViewById<ImageView>(ViewIds.image_view_preview).setImageDrawable(null)
            }
        }
        // Order matters: updateSelectionVisibility resets the tint to the placeholder color when
        // the ring is visible, so updateSelectionColor must run after it. This way a selected
        // entry ends up with the success tint.
        updateSelectionVisibility(selectionMode)
        updateSelectionColor(_item.selected)
        // Stored last because the preview check above compares against the previously bound
        // entity.
        item = _item
    }

    fun updateSelectionColor(selected: Boolean) {
        // MULTIPLY tints the ring image by the chosen color rather than replacing its pixels.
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

    fun updateSelectionVisibility(visible: Boolean) {
        if (visible) {
            ViewUtils.show(itemView.findViewById(ViewIds.image_view_selection))
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
                ContextCompat.getColor(itemView.context, R.color.text_placeholder),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            // Hiding only changes visibility. The tint is left as it is and is set again on the
            // next bind.
            ViewUtils.hide(itemView.findViewById(ViewIds.image_view_selection))
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): SkinFileViewHolder {
            // attachToRoot is false so RecyclerView can add the inflated view itself. The parent
            // is still used to build the view's layout params.
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_skin_file_lib, parent, false)
            return SkinFileViewHolder(v, glideRequests, onItemClickListener)
        }

        fun onItemClick(
            onItemClickListener: ItemClickListener,
            holder: SkinFileViewHolder,
            view: View
        ) {
            // layoutPosition can differ from the adapter position while list updates are still
            // waiting for layout.
            onItemClickListener.onItemClick(position = holder.layoutPosition, item = holder.item, payload = 2)
        }

        fun onItemLongClick(
            onItemClickListener: ItemClickListener,
            holder: SkinFileViewHolder,
            view: View
        ): Boolean {
            onItemClickListener.onItemClick(position = holder.layoutPosition, item = holder.item, payload = 4)
            // Returning true marks the long press as consumed.
            return true
        }
    }
}
