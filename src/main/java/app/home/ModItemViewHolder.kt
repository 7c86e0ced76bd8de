/*
 * Shows one mod tile in a grid with its name, thumbnail, an optional premium border with a
 * shimmer, and a divider. create inflates the tile, and bind fills it and stores the model. The
 * click handler set up in init sends that stored model and the holder's current layout position to
 * the listener. Holders are recycled, so bind and setPremium set every view's state on each call
 * rather than changing only the special cases.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.imageUrl
import com.cytetra.mcpe.craftmaster.repository.model.isPremiumItem
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout

class ModItemViewHolder (
        parent: View,
        private val glideRequests: GlideRequests,
        private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    init {
        itemView.setOnClickListener {
            // The lambda reads item when the tile is tapped, not when init runs, so it sees the
            // model stored by the most recent bind.
            onItemClickListener.onItemClick(7,layoutPosition, item)
        }
    }
    private var item: ModItemModel? = null

    fun bind(item: ModItemModel) {
        this.item = item
        itemView.findViewById<TextView>(R.id.text_view_name).text = item.name

        ImageLoader2.load(
                glideRequests,
                item.imageUrl(),
                10,
                itemView.findViewById(R.id.image_thumbnail)
        )
        setPremium(item.isPremiumItem())

        // Every third position hides its divider: positions 2, 5 and 8 give (p+1)%3 == 0, while
        // positions 0, 1, 3 and 4 keep it.
        if((layoutPosition+1)%3==0)
            itemView.findViewById<View>(R.id.divider).hide()
        else itemView.findViewById<View>(R.id.divider).show()
    }

    fun setPremium(isPremium: Boolean) {
        if (isPremium) {
            itemView.findViewById<View>(R.id.view_premium_border).show()
            // The highlight sweeps from the premium_text color to white over 1500 ms, with 2000 ms
            // between sweeps.
            val shimmerBuilder =
                    Shimmer.ColorHighlightBuilder()
                            .setBaseColor(ContextCompat.getColor(itemView.context, R.color.premium_text))
                            .setHighlightColor(ContextCompat.getColor(itemView.context, R.color.white))
                            .setDuration(1500)
                            .setRepeatDelay(2000)
                            .setDropoff(1.0f)
            itemView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout).setShimmer(shimmerBuilder.build())
            itemView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout).showShimmer(true)

        } else {
            itemView.findViewById<View>(R.id.view_premium_border).hide()
            // Clearing the shimmer and stopping it keeps a recycled holder that last showed a
            // premium item from animating a free one.
            itemView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout).setShimmer(null)
            itemView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout).stopShimmer()
        }
    }

    companion object {
        fun create(
                parent: ViewGroup,
                glideRequests: GlideRequests,
                onItemClickListener: ItemClickListener
        ): ModItemViewHolder {
            return ModItemViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(
                                    R.layout.view_holder_mod_grid_item,
                                    parent,
                                    false
                            ),
                    glideRequests,
                    onItemClickListener
            )
        }
    }
}
