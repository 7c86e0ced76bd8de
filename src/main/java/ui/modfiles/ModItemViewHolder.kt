/*
 * Shows one mod file row with its name and, in selection mode, a tinted selection icon, and
 * reports taps on the row to an ItemClickListener. The adapter creates holders through create,
 * which inflates the row layout, and calls bind for each position. bind stores the entity so that
 * later clicks pass it along with the holder's layout position and an action code.
 */
package ui.modfiles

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
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity

class ModItemViewHolder(
    parent: View,
    val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {
    /**
     * Null until the first bind, so a tap before binding reports a null item.
     */
    private var boundItem: ModItemEntity? = null

    init {
        // Both listeners sit on the same layout_item view, so a tap anywhere on the row counts.
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_item).setOnClickListener { onItemClick(it) }
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_item)
            .setOnLongClickListener { onItemLongClick(it) }
    }

    // Action 2 reports a click, action 4 a long click
    private fun onItemClick(view: View) {
        onItemClickListener.onItemClick(position = layoutPosition, item = boundItem, payload = 2)
    }

    private fun onItemLongClick(view: View): Boolean {
        onItemClickListener.onItemClick(position = layoutPosition, item = boundItem, payload = 4)
        // Returning true consumes the long press, so no normal click (action 2) follows on
        // release.
        return true
    }

    fun bind(item: ModItemEntity, selectionMode: Boolean) {
        // The name is only assigned when it differs from the shown text, which skips a redundant
        // set when the same item is rebound.
        if (itemView.findViewById<TextView>(ViewIds.text_view_name).text != item.name)
            itemView.findViewById<TextView>(ViewIds.text_view_name).text = item.name
        // Order matters: setSelectionVisible resets the icon tint to the placeholder colour in
        // selection mode, so updateSelectionIcon must run after it or a selected item would look
        // unselected.
        setSelectionVisible(selectionMode)
        updateSelectionIcon(item.selected)
        this.boundItem = item
    }

    fun updateSelectionIcon(selected: Boolean) {
        // Both states tint the same icon with MULTIPLY, the success colour when selected and the
        // placeholder colour otherwise; visibility is left to setSelectionVisible.
        if (selected) itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
            ContextCompat.getColor(
                itemView.context,
                R.color.success
            ), PorterDuff.Mode.MULTIPLY
        )
        else itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
            ContextCompat.getColor(
                itemView.context,
                R.color.text_placeholder
            ), PorterDuff.Mode.MULTIPLY
        )
    }

    fun setSelectionVisible(isSelectionMode: Boolean) {
        if (isSelectionMode) {
            ViewUtils.show(itemView.findViewById<ImageView>(ViewIds.image_view_selection))

            itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.text_placeholder
                ), PorterDuff.Mode.MULTIPLY
            )
        } else {
            ViewUtils.hide(itemView.findViewById<ImageView>(ViewIds.image_view_selection))
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): ModItemViewHolder {
            val itemView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_mod_file_lib, parent, false)
            return ModItemViewHolder(itemView, glideRequests, onItemClickListener)
        }
    }
}
