/*
 * Shows one mod entry in a list row. bind fills the name, category, counters, thumbnail, badges,
 * rating and premium styling. It compares each field with the previously bound item (currentItem)
 * and rewrites only the views whose source changed. The click listener is attached once when the
 * holder is built and reads currentItem at click time, so it always reports the latest bound item.
 * Holders are built through create, and the adapter calls bind for each position.
 */
package app.moditem

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.imageUrl
import com.cytetra.mcpe.craftmaster.repository.model.isPremiumItem
import com.cytetra.mcpe.craftmaster.repository.model.isSkin
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.repository.CategoryRepository
import app.callbacks.ItemClickListener
import app.contextutil.formatCount
import app.contextutil.ViewUtils.hide as gone
import app.contextutil.ViewUtils.show as visible
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import java.util.Date
import java.util.Locale

class ModItemViewHolder(
    parent: View,
    val glideRequests: GlideRequests,
    onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    /**
     * The listener is installed once per holder and outlives rebinds. It reads the holder's state
     * when clicked, not when installed.
     */
    init {
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_item).setOnClickListener {
            onItemClicked(onItemClickListener, this, it)
        }
    }

    /**
     * Holds the last bound item, for two uses: change detection in bind and the item passed to the
     * click listener. Before the first bind it is null, so a click then reports a null item.
     */
    var currentItem: ModItemModel? = null

    fun bind(item: ModItemModel) {

        if (itemView.findViewById<TextView>(ViewIds.text_name).text != item.name) {
            itemView.findViewById<TextView>(ViewIds.text_name).text = item.name
        }

        // Refreshes only on the first bind or when the category id changes. If CategoryRepository
        // has no categories or no matching id, the category views keep whatever they showed
        // before.
        if (!(currentItem != null && currentItem!!.catId == item.catId)) {
            CategoryRepository
                .getInstance()
                .categories
                ?.find { it.id == item.catId }
                ?.let { category ->
                    itemView.findViewById<TextView>(ViewIds.text_category).text = category.name
                    itemView.findViewById<ImageView>(ViewIds.image_category).setImageResource(category.icon)
                    itemView.findViewById<ImageView>(ViewIds.image_category)
                        .setColorFilter(
                            ContextCompat.getColor(
                                itemView.context,
                                category.color
                            ), PorterDuff.Mode.MULTIPLY
                        )
                }
        }

        // When currentItem is null the left side is null, so a non-null count always differs and
        // is written on the first bind.
        if (currentItem?.likeNum != item.likeNum) {
            // The text is formatCount's result followed by a label, for example "<count>
            // bookmarks".
            itemView.findViewById<TextView>(ViewIds.text_bookmark).text = String.format(
                Locale.getDefault(),
                formatCount(item.likeNum, "0") + " bookmarks"
            )
        }
        if (currentItem?.commentNum != item.commentNum) {
            itemView.findViewById<TextView>(ViewIds.text_comment).text = String.format(
                Locale.getDefault(),
                formatCount(item.commentNum, "0") + " comments"
            )
        }

        if (currentItem?.downloadNum != item.downloadNum) {
            itemView.findViewById<TextView>(ViewIds.text_download).text = String.format(
                Locale.getDefault(),
                formatCount(item.downloadNum, "0") + " downloads"
            )
        }

        // The image reloads only when the derived URL changes, which avoids restarting a load for
        // the same thumbnail on a rebind.
        if (currentItem?.imageUrl() != item.imageUrl()) {
            if (item.isSkin()) {
                ImageLoader2.load(
                    glideRequests,
                    item.imageUrl(),
                    itemView.findViewById<ImageView>(ViewIds.image_thumbnail)
                )
            } else {
                // Skin items use the shorter load overload; all other items pass 20 as an extra
                // argument.
                ImageLoader2.load(
                    glideRequests,
                    item.imageUrl(),
                    20,
                    itemView.findViewById<ImageView>(ViewIds.image_thumbnail)
                )
            }
        }

        // A change to either timestamp reevaluates both badges, because the created badge takes
        // priority over the updated badge.
        if ((currentItem?.lastUpdated != item.lastUpdated) || (currentItem?.created != item.created)) {
            updateBadges(item.created, item.lastUpdated)
        }

        item.rateInfo?.let {
            // Ratings show only with more than two votes. For example, avg 4.27 with totalRate 5
            // gives "4.3" and "(5 rates)". The decimal separator follows the default locale.
            if (it.totalRate() > 2) {
                itemView.findViewById<LinearLayout>(ViewIds.layout_average_rate).visible()
                itemView.findViewById<TextView>(ViewIds.text_average_rate).text = String.format("%.1f", it.avg)
                itemView.findViewById<TextView>(ViewIds.text_rate_count).text =
                    String.format("(%d rates)", it.totalRate())
            } else {
                itemView.findViewById<LinearLayout>(ViewIds.layout_average_rate).gone()
            }
        } ?: run {
            itemView.findViewById<LinearLayout>(ViewIds.layout_average_rate).gone()
        }

        setPremiumVisible(item.isPremiumItem())

        // Stored last so the comparisons above see the previous item.
        currentItem = item
    }

    /**
     * Shows at most one badge, using epoch seconds. Created takes priority: an item created
     * 100,000 s ago shows "new" and returns without checking lastUpdated. An item created 500,000
     * s ago but updated 100,000 s ago shows "updated". Null or older timestamps fall through and
     * hide both badges.
     */
    fun updateBadges(created: Double?, lastUpdated: Double?) {
        val now = Date().time / 1000
        // 259_200 seconds = 3 days
        created?.let {
            if ((now - it) < 259_200) {
                itemView.findViewById<ImageView>(ViewIds.badge_new).visible()
                itemView.findViewById<ImageView>(ViewIds.badge_updated).gone()
                return
            }
        }
        lastUpdated?.let {
            if ((now - it) < 259_200) {
                itemView.findViewById<ImageView>(ViewIds.badge_new).gone()
                itemView.findViewById<ImageView>(ViewIds.badge_updated).visible()
                return
            }
        }
        itemView.findViewById<ImageView>(ViewIds.badge_new).gone()
        itemView.findViewById<ImageView>(ViewIds.badge_updated).gone()
    }

    /**
     * Both branches set the border and shimmer explicitly. A recycled holder that last showed a
     * premium item therefore loses the border and the animation.
     */
    fun setPremiumVisible(isPremium: Boolean) {
        if (!isPremium) {
            itemView.findViewById<View>(ViewIds.view_premium_border).gone()
            itemView.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_layout).apply {
                setShimmer(null)
                stopShimmer()
            }
            return
        }
        itemView.findViewById<View>(ViewIds.view_premium_border).visible()
        // Sweeps from the premium text color to white over 1500 ms, then waits 2000 ms before
        // repeating.
        val builder = Shimmer.ColorHighlightBuilder()
            .setBaseColor(ContextCompat.getColor(itemView.context, R.color.premium_text))
            .setHighlightColor(ContextCompat.getColor(itemView.context, R.color.white))
            .setDuration(1500)
            .setRepeatDelay(2000)
            .setDropoff(1f)
        itemView.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_layout).apply {
            setShimmer(builder.build())
            showShimmer(true)
        }
    }

    companion object {
        /**
         * Passes layoutPosition together with currentItem, which is the holder's last bound model,
         * not a lookup into the adapter's list.
         */
        fun onItemClicked(
            onItemClickListener: ItemClickListener,
            vh: ModItemViewHolder,
            view: View
        ) {
            onItemClickListener.onItemClick(position = vh.layoutPosition, item = vh.currentItem)
        }

        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): ModItemViewHolder {
            // attachToRoot is false because RecyclerView attaches the holder's view itself. The
            // parent is still passed so the layout params are resolved.
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_mod_item_big, parent, false)
            return ModItemViewHolder(
                v,
                glideRequests,
                onItemClickListener
            )
        }
    }
}
