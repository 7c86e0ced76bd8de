/*
 * Shows one mod item as a card in a RecyclerView. create inflates the card and sizes it to 70% of
 * the screen width. bind loads the thumbnail through Glide, sets the name, the new or updated
 * badge and the premium shimmer, then stores the item. A click on the whole card reports itemType,
 * the layout position and the last bound item to the listener. The stored item lets bind skip the
 * badge work when the timestamps match the previous bind.
 */
package app.ui.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.imageUrl
import com.cytetra.mcpe.craftmaster.repository.model.isPremiumItem
import com.cytetra.mcpe.craftmaster.repository.model.isSkin
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import androidx.core.content.ContextCompat
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import java.util.Date

class ModItemViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    onItemClickListener: ItemClickListener,
    private val itemType: Int
) : RecyclerView.ViewHolder(parent) {
    var item: ModItemModel? = null
        private set
    //endregion
    //region INITIAL
    init {
        itemView.setOnClickListener { v -> onItemClick(onItemClickListener, v) }
    }

    //endregion
    //region HELPER METHODS
    fun bind(_item: ModItemModel) {
        // Skins use the plain overload, and every other item passes an extra value of 10 to
        // ImageLoader2.
        if (_item.isSkin()) {
            ImageLoader2.load(
                glideRequests,
                _item.imageUrl(),
                itemView.findViewById(ViewIds.image_view_thumbnail)
            )
        } else {
            ImageLoader2.load(
                glideRequests, _item.imageUrl(), 10,
                itemView.findViewById(ViewIds.image_view_thumbnail)
            )
        }
        // Compares against the previously bound item. On a first bind this.item is null, so the
        // badges are skipped only when both new timestamps are also null.
        if (_item.lastUpdated == this.item?.lastUpdated && _item.created == this.item?.created) {
            //not needed to update ui.
        } else {
            updateBadges(_item.created, _item.lastUpdated)
        }

        //premium item
        setPremium(_item.isPremiumItem())
        itemView.findViewById<TextView>(ViewIds.text_view_name).text = _item.name
        // Stored last so that the timestamp check above still sees the old item.
        this.item = _item
    }
    /*
     * update badges like new, update.
     * 1 hour = 3600 second, 1 day = 3600 * 24, 3 days = 3600 * 24 * 3
     */
    fun updateBadges(created: Double?, lastUpdated: Double?) {
        // Current time in whole seconds, so created and lastUpdated are compared as seconds since
        // the epoch, against the three-day window of 259200 from the comment above.
        val currentDate = Date().time / 1000
        // The created check returns first, so an item created 100000 seconds ago shows only the
        // new badge even if lastUpdated is also recent.
        if (created != null && currentDate - created < 259200) {
            ViewUtils.show(itemView.findViewById(ViewIds.badge_new))
            ViewUtils.hide(itemView.findViewById(ViewIds.badge_updated))
            return
        }
        if (lastUpdated != null && currentDate - lastUpdated < 259200) {
            ViewUtils.hide(itemView.findViewById(ViewIds.badge_new))
            ViewUtils.show(itemView.findViewById(ViewIds.badge_updated))
            return
        }
        ViewUtils.hide(itemView.findViewById(ViewIds.badge_new))
        ViewUtils.hide(itemView.findViewById(ViewIds.badge_updated))
    }

    fun setPremium(isPremium: Boolean) {
        // Non-premium cards hide the border and clear and stop the shimmer, so a reused premium
        // view does not keep animating.
        if (!isPremium) {
            ViewUtils.hide(itemView.findViewById(ViewIds.view_premium_border))
            itemView.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_layout).setShimmer(null)
            itemView.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_layout).stopShimmer()
            return
        }
        ViewUtils.show(itemView.findViewById(ViewIds.view_premium_border))
        // Sweeps from the premium text colour to white over 1500 ms, with a 2000 ms pause between
        // runs.
        val builder = Shimmer.ColorHighlightBuilder()
            .setBaseColor(ContextCompat.getColor(itemView.context, R.color.premium_text))
            .setHighlightColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.white
                )
            )
            .setDuration(1500)
            .setRepeatDelay(2000)
            .setDropoff(1f)
        itemView.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_layout).setShimmer(builder.build())
        itemView.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_layout).showShimmer(true)
    }

    //endregion
    //region STATIC METHODS
    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener,
            itemType: Int
        ): ModItemViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_mod_item, parent, false)
            // Throws if CategoryRepository.getInstance() returns null. A screenWidth of 1080 gives
            // a card width of 756.
            view.layoutParams.width = (CategoryRepository.getInstance()!!.screenWidth * 0.7).toInt()

            return ModItemViewHolder(view, glideRequests, onItemClickListener, itemType)
        }
    }

    private fun onItemClick(onItemClickListener: ItemClickListener, view: View) {
        // item is null until the first bind.
        onItemClickListener.onItemClick(itemType, layoutPosition, item)
    }
}
