/*
 * Fills the rating row of a mod detail list: the user's own star pick and, when rate info exists,
 * a summary with the average, a per-star breakdown and a rate count. bindRating pushes model
 * values into the views and skips writes whose value is already shown. onRatingChanged sends user
 * changes out through the click listener with code 9, then snaps the bar to a whole star.
 */
package app.detail.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import java.text.NumberFormat
import java.util.Locale

class RateSectionViewHolder(
    parent: View,
    private val onItemClickListener: ItemClickListener
) :
    RecyclerView.ViewHolder(parent) {

    init {
        // The listener is set once per holder; the fromUser check in onRatingChanged keeps
        // bindRating's setRating calls and the rounding writes from being reported back.
        itemView.findViewById<AppCompatRatingBar>(ViewIds.rating_bar_user)
            .setOnRatingBarChangeListener(this::onRatingChanged)
    }

    private fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
        if (!fromUser) return
        // The raw rating is reported before the bar is rounded, so the listener sees values such
        // as 3.5 rather than 4.
        onItemClickListener.onItemClick(
            9,
            item = rating
        )
        // round the user's pick to a whole star
        if (rating >= 4.5) {
            // Halves round up, so 4.5 becomes 5 and 2.5 becomes 3; a rating under 0.5 is left
            // unchanged.
            ratingBar.rating = 5f
        } else if (rating >= 3.5) {
            ratingBar.rating = 4f
        } else if (rating >= 2.5) {
            ratingBar.rating = 3f
        } else if (rating >= 1.5) {
            ratingBar.rating = 2f
        } else if (rating >= 0.5) {
            ratingBar.rating = 1f
        }
    }

    fun bindRating(_item: ModItemModel) {
        if (_item.rated != null &&
            _item.rated != itemView.findViewById<AppCompatRatingBar>(ViewIds.rating_bar_user).rating
        )
            // The user's pick is restored only when the model has one and it differs from the bar,
            // so a null rated keeps whatever the bar shows.
            itemView.findViewById<AppCompatRatingBar>(ViewIds.rating_bar_user).setRating(_item.rated!!)

        val total = _item.rateInfo?.totalRate() ?: 0

        // Without rate info the whole review block is hidden and the per-star bars are not
        // touched.
        if (_item.rateInfo == null) {
            itemView.findViewById<ConstraintLayout>(ViewIds.layout_rating_review).hide()
            return
        }

        itemView.findViewById<ConstraintLayout>(ViewIds.layout_rating_review).show()

        // Fewer than 3 rates show only a placeholder text, with the average bar and count hidden.
        if (total < 3) {
            itemView.findViewById<TextView>(ViewIds.text_view_rating).text =
                itemView.context.getString(R.string.placeholder_rating)
            itemView.findViewById<AppCompatRatingBar>(ViewIds.rating_bar).hide()
            itemView.findViewById<TextView>(ViewIds.text_view_rating_count).hide()
            return
        }

        itemView.findViewById<AppCompatRatingBar>(ViewIds.rating_bar).show()
        itemView.findViewById<TextView>(ViewIds.text_view_rating_count).show()

        // Each bar gets that star's share of total as a whole percent, truncated: 6 five-star
        // rates out of 10 give 60, and 1 out of 3 gives 33.
        itemView.findViewById<ProgressBar>(ViewIds.progress_bar_star5).progress =
            (_item.rateInfo!!.star5 / total.toFloat() * 100f).toInt()
        itemView.findViewById<ProgressBar>(ViewIds.progress_bar_star4).progress =
            (_item.rateInfo!!.star4 / total.toFloat() * 100f).toInt()
        itemView.findViewById<ProgressBar>(ViewIds.progress_bar_star3).progress =
            (_item.rateInfo!!.star3 / total.toFloat() * 100f).toInt()
        itemView.findViewById<ProgressBar>(ViewIds.progress_bar_star2).progress =
            (_item.rateInfo!!.star2 / total.toFloat() * 100f).toInt()
        itemView.findViewById<ProgressBar>(ViewIds.progress_bar_star1).progress =
            (_item.rateInfo!!.star1 / total.toFloat() * 100f).toInt()

        if (itemView.findViewById<AppCompatRatingBar>(ViewIds.rating_bar).rating != _item.rateInfo!!.avg)
            itemView.findViewById<AppCompatRatingBar>(ViewIds.rating_bar).rating = _item.rateInfo!!.avg

        itemView.findViewById<TextView>(ViewIds.text_view_rating).text = String.format(
            Locale.getDefault(),
            itemView.context.getString(R.string.rating_format), _item.rateInfo!!.avg
        )

        // The count is grouped with US separators, so 12345 shows as 12,345, while the surrounding
        // format string uses the default locale.
        itemView.findViewById<TextView>(ViewIds.text_view_rating_count).text = String.format(
            Locale.getDefault(),
            itemView.context.getString(
                if (total > 1) R.string.rates_count
                else R.string.rate_count
            ),
            NumberFormat.getNumberInstance(Locale.US).format(total)
        )
    }

    companion object {
        fun create(
            parent: ViewGroup,
            onItemClickListener: ItemClickListener
        ): RateSectionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_mod_detail_rate_section, parent, false)
            return RateSectionViewHolder(view, onItemClickListener)
        }
    }
}
