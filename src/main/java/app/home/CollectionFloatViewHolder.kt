/*
 * Renders a home-feed section as one floating card showing an optional title and a single image.
 * bind takes a HomeItemModel and shows or hides the title. It then loads the first image of the
 * first collection, passing 8dp converted to pixels to ImageLoader2, and only after that records
 * the item. A tap on the card layout reports code 8, the current layout position and the recorded
 * item to the shared ItemClickListener. create inflates the layout without attaching it to the
 * parent and builds the holder.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl

class CollectionFloatViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener,
) : RecyclerView.ViewHolder(parent) {
    /**
     * Assigned only as the last step of bind, so after an early return a tap reports the
     * previously recorded item, or null on a holder that was never fully bound.
     */
    private var currentItem : HomeItemModel? = null

    init {
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_collection_float)
            .setOnClickListener {
                onClick(it)
            }
    }

    private fun onClick(view : View) {
        // layoutPosition is read at tap time, so it reflects where the holder sits in the list
        // when tapped.
        onItemClickListener.onItemClick(8,
            layoutPosition, currentItem)
    }

    fun bind(item : HomeItemModel) {
        // With no collections, or a first collection without images, bind returns before touching
        // the title, the image or currentItem.
        if (item.collections.isNullOrEmpty()) {
            return
        }
        if (item.collections!!.first().images.isNullOrEmpty()) {
            return
        }
        if (item.title.isNullOrEmpty()) {
            ViewUtils.hide(itemView.findViewById(ViewIds.text_view_collection_float_title))
        } else {
            ViewUtils.show(itemView.findViewById(ViewIds.text_view_collection_float_title))
            itemView.findViewById<TextView>(ViewIds.text_view_collection_float_title).text = item.title
        }
        // The two checks above ensure the first collection and its first image exist when the !!
        // operators run.
        ImageLoader2.load(glideRequests, item.collections!!.first().images!!.first().toImageUrl(),
            ViewUtils.dpToPx(8f, itemView.context),
            itemView.findViewById(ViewIds.image_view_collection_float))
        currentItem = item
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): CollectionFloatViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_home_collection_float_section,parent,false)
            return CollectionFloatViewHolder(view, glideRequests, onItemClickListener)
        }
    }
}
