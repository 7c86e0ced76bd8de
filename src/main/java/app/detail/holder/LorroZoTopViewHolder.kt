/*
 * Fills the top section of an item detail screen: name, category with its tinted icon, average
 * rating, a "new" or "updated" badge, and a premium notice with a shimmer effect. `item` keeps the
 * last bound model, so `bind` can skip badge work when the timestamps have not changed. `bind`
 * must overwrite `item` last, after those comparisons.
 */
package app.detail.holder

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.isPremiumItem
import com.facebook.shimmer.Shimmer
import kotlinx.android.synthetic.main.view_holder_mod_detail_top_section.view.*
import java.util.Date

class LorroZoTopViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    /**
     * Holds the previously bound item. It is null until the first `bind` finishes.
     */
    var item: ModItemModel?=null

    fun bind(_item: ModItemModel) {
        (itemView.text_name).text = _item.name

        // If the repository instance, its list or a matching id is missing, the category views
        // keep whatever they showed before.
        val category = CategoryRepository.getInstance()?.categories?.firstOrNull { it.id == _item.catId }
        category?.let { cate ->
            if (cate.name != itemView.text_category.text) {
                (itemView.text_category).text = cate.name
                (itemView.image_category).setImageDrawable(ContextCompat.getDrawable(itemView.context, cate.icon))
                (itemView.image_category).setColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        cate.color
                    ), PorterDuff.Mode.MULTIPLY
                )
            }
        }

        // The rating is shown only with at least 3 rates; for example, an average of 4.26 prints
        // as "4.3". A missing `rateInfo` hides the block as well.
        _item.rateInfo?.let { rateInfo ->
            if (rateInfo.totalRate() > 2) {
                itemView.layout_average_rate.show()
                (itemView.text_average_rate).text = String.format("%.1f", rateInfo.avg)
                (itemView.text_rate_count).text = String.format("(%d rates)", rateInfo.totalRate())
            } else {
                itemView.layout_average_rate.hide()
            }
        } ?: itemView.layout_average_rate.hide()

        // On the first bind `item` is null, so the badges update whenever either timestamp is
        // non-null. If both are null, they keep their layout state.
        if (_item.lastUpdated != item?.lastUpdated || _item.created != item?.created) {
            updateBadges(_item.created, _item.lastUpdated)
        }

        updatePremiumNotice(_item.isPremiumItem())

        item = _item
    }

    // Timestamps are in seconds; a badge shows for three days.
    fun updateBadges(created: Double?, lastUpdated: Double?) {
        // `Date().time` is in milliseconds, so dividing by 1000 matches the second-based
        // timestamps.
        val current = Date().time / 1000
        // `created` is checked first, so an item created one day ago and updated one hour ago
        // shows only the New badge. The window is 3*24*3600 = 259200 seconds.
        created?.let {  date->
            if (date > 0 && (current - date) < 3*24*3600) {
                (itemView.badge_new).show()
                (itemView.badge_updated).hide()
                return
            }
        }

        // Reached only when `created` is null, non-positive or older than the window.
        lastUpdated?.let { date ->
            if (date > 0 && (current - date) < 3*24*3600) {
                (itemView.badge_new).hide()
                (itemView.badge_updated).show();
                return
            }
        }

        (itemView.badge_new).hide()
        (itemView.badge_updated).hide();
    }

    fun updatePremiumNotice(isPremium: Boolean) {
        // Non-premium items hide the notice and leave the shimmer settings untouched.
        if (!isPremium) {
            itemView.layout_premium_notice.hide()
            return
        }
        (itemView.layout_premium_notice).show();
        // The shimmer is rebuilt on every bind of a premium item. It sweeps for 1500 ms and then
        // waits 2000 ms before repeating.
        val shimmer = Shimmer.ColorHighlightBuilder()
            .setBaseColor(ContextCompat.getColor(itemView.context, R.color.premium_text))
            .setHighlightColor(ContextCompat.getColor(itemView.context, R.color.white))
            .setDuration(1500)
            .setRepeatDelay(2000)
            .setDropoff(1.0f)
        (itemView.shimmer_layout)?.setShimmer (shimmer.build());
        (itemView.shimmer_layout)?.showShimmer (true);
    }




    companion object {

        fun create(parent: ViewGroup): LorroZoTopViewHolder{
            // The parent is used only for layout params, and the RecyclerView attaches the view
            // itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_mod_detail_top_section, parent, false)
            return LorroZoTopViewHolder(view)
        }

    }
}
