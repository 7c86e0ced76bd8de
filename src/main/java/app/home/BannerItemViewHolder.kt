/*
 * Binds one mod item to a banner card: a thumbnail loaded through ImageLoader2, the name, a "new"
 * or "updated" badge and premium styling with a shimmer effect. bind compares the incoming item
 * with the last bound one to decide whether badges need recomputing, then stores it for the click
 * listener. create inflates the layout and sizes each card to 90% of the screen width.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.dpToPx
import app.contextutil.ViewUtils.hide as gone
import app.contextutil.ViewUtils.show
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.imageUrl
import com.cytetra.mcpe.craftmaster.repository.model.isPremiumItem
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import androidx.core.content.ContextCompat
import java.util.Date

internal class BannerItemViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    onItemClickListener: ItemClickListener
) :
    RecyclerView.ViewHolder(parent) {
    /**
     * Last bound item; read by the click listener and compared on rebind to skip badge work.
     */
    var item: ModItemModel? = null

    init {
        itemView.setOnClickListener {
            // Passes 1, the current layout position and the bound item, which is still null if a
            // click lands before the first bind.
            onItemClickListener.onItemClick(1, layoutPosition, item)
        }
    }

    fun bind(item: ModItemModel) {
        // The 4 dp value is converted to pixels for the current display before being handed to the
        // loader.
        ImageLoader2.load(
            glideRequests,
            item.imageUrl(),
            4f.dpToPx(itemView.context),
            itemView.findViewById(ViewIds.image_thumbnail)
        )
        // On the first bind the previous timestamps are null, so badges update unless the new item
        // also has both timestamps null.
        if (item.lastUpdated != this.item?.lastUpdated || item.created != this.item?.created) {
            updateBadges(item.created, item.lastUpdated)
        }
        setPremium(item.isPremiumItem())
        itemView.findViewById<TextView>(ViewIds.text_name).text = item.name
        // Stored only after the comparison above, which needs the previous item's timestamps.
        this.item = item
    }

    /**
     * Timestamps are compared in seconds: Date().time is milliseconds, divided by 1000. Three days
     * is 259200 seconds. "New" takes priority: an item created one day ago shows only the new
     * badge, even if it was also updated recently.
     */
    private fun updateBadges(created: Double?, lastUpdated: Double?) {
        val now = Date().time / 1000
        if (created != null && now - created < 3 * 24 * 60 * 60) {
            itemView.findViewById<ImageView>(ViewIds.badge_new).show()
            itemView.findViewById<ImageView>(ViewIds.badge_updated).gone()
        } else if (lastUpdated != null && now - lastUpdated < 3 * 24 * 60 * 60) {
            itemView.findViewById<ImageView>(ViewIds.badge_new).gone()
            itemView.findViewById<ImageView>(ViewIds.badge_updated).show()
        } else {
            itemView.findViewById<ImageView>(ViewIds.badge_new).gone()
            itemView.findViewById<ImageView>(ViewIds.badge_updated).gone()
        }
    }

    private fun setPremium(premium: Boolean) {
        // Both branches set the border, gradient and shimmer, because a recycled holder would
        // otherwise keep the previous item's premium styling.
        if (!premium) {
            itemView.findViewById<View>(ViewIds.view_gradient).background =
                ContextCompat.getDrawable(itemView.context, R.drawable.background_gradient_ln_black_90)
            itemView.findViewById<View>(ViewIds.view_premium_border).gone()
            itemView.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_layout).setShimmer(null)
            itemView.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_layout).stopShimmer()
        } else {
            itemView.findViewById<View>(ViewIds.view_premium_border).show()
            itemView.findViewById<View>(ViewIds.view_gradient).background =
                ContextCompat.getDrawable(itemView.context, R.drawable.background_banner_item_premium)
            // The highlight sweeps for 1500 ms and then pauses 2000 ms before repeating.
            val shimmer = Shimmer.ColorHighlightBuilder()
                .setBaseColor(ContextCompat.getColor(itemView.context, R.color.white))
                .setHighlightColor(ContextCompat.getColor(itemView.context, R.color.premium_text))
                .setDuration(1500)
                .setRepeatDelay(2000)
                .setDropoff(1.0f)
                .build()
            itemView.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_layout).setShimmer(shimmer)
            itemView.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_layout).showShimmer(true)
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): BannerItemViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_holder_home_banner_item, parent, false)
            (view.layoutParams).width =
                (CategoryRepository.getInstance().screenWidth * 0.9).toInt()
            return BannerItemViewHolder(view, glideRequests, onItemClickListener)
        }
    }
}
