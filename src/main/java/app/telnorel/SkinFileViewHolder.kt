/*
 * Shows one skin file as a thumbnail loaded from a local file path with a selection mark, and
 * reports taps to the given listener. A click on the content area sends code 2 and a long click
 * sends code 4. Each sends the current adapter position and the model last stored by bind, which
 * is null before the first bind. bind loads the thumbnail only when its path changes, then shows
 * or hides the selection mark and tints it by the item's selected flag.
 */
package app.telnorel

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import java.io.File

class SkinFileViewHolder(
    parent: View, private val glideRequests: GlideRequests,
    onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    /**
     * Written at the end of bind and read by both click listeners.
     */
    private var boundModel: BelbeNexModel? = null

    init {
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_content).setOnClickListener {
            // layoutPosition is read when the tap happens, so it gives the row's current place
            // rather than its place at bind time.
            onItemClickListener.onItemClick(null, layoutPosition, boundModel, 2)
        }

        itemView.findViewById<ConstraintLayout>(ViewIds.layout_content).setOnLongClickListener {
            onItemClickListener.onItemClick(
                null, layoutPosition, boundModel, 4
            )
            // Returning false marks the long press as not handled, so Android also runs the click
            // listener on release and code 2 follows code 4.
            return@setOnLongClickListener false
        }
    }

    fun bind(
        skinFile: BelbeNexModel,
        isManagingSelection: Boolean
    ) {
        // An unchanged path skips the reload, and a null or blank path leaves whatever image the
        // view already shows.
        if (boundModel?.thumb != skinFile.thumb && skinFile.thumb.isNullOrBlank().not())
            ImageLoader2.load(glideRequests, File(skinFile.thumb!!), itemView.findViewById(ViewIds.image_view_thumbnail))

        // Order matters: updateSelectionView resets the tint to the placeholder color, then
        // setSelectionIndicator applies the success color if the item is selected.
        updateSelectionView(isManagingSelection)
        setSelectionIndicator(skinFile.selected)
        boundModel = skinFile
    }

    /**
     * The selected state is shown only by tint: success color when selected, placeholder color
     * otherwise.
     */
    fun setSelectionIndicator(selected: Boolean) {
        if (selected)
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
                ContextCompat.getColor(
                    itemView.context, R.color.success
                ), PorterDuff.Mode.MULTIPLY
            )
        else
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
                ContextCompat.getColor(
                    itemView.context, R.color.text_placeholder
                ), PorterDuff.Mode.MULTIPLY
            )
    }

    /**
     * The mark is shown in the placeholder tint while selection is managed; otherwise it is
     * hidden, and its tint is left as it was.
     */
    fun updateSelectionView(isManagingSelection: Boolean) {
        if (isManagingSelection) {
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).show()
            itemView.findViewById<ImageView>(ViewIds.image_view_selection).setColorFilter(
                ContextCompat.getColor(
                    itemView.context, R.color.text_placeholder
                ), PorterDuff.Mode.MULTIPLY
            )
        } else itemView.findViewById<ImageView>(ViewIds.image_view_selection).hide()
    }

    companion object {
        /**
         * The layout is inflated without attaching it to parent, because RecyclerView attaches
         * rows itself.
         */
        fun create(
            parent: ViewGroup, glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ) = SkinFileViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_skin_file_lib, parent, false),
            glideRequests,
            onItemClickListener
        )
    }
}
