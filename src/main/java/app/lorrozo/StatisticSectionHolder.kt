/*
 * Shows a skin's like, comment and download counts with a like icon, and reports taps on any of
 * the three areas to the listener given at construction. bindSkin formats each count and writes a
 * label only when its text differs from what is already shown. The like icon keeps its drawn state
 * in its view tag, so it is redrawn only when that state changes.
 */
package app.lorrozo

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.contextutil.formatCount
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import kotlinx.android.synthetic.main.view_holder_skin_detail_statistic_section.view.*

class StatisticSectionHolder(parent: View, val onItemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(parent), View.OnClickListener {
    // Last skin bound; assigned only after all the views have been updated.
    var skinItem: SkinItemModel? = null

    init {
        itemView.likeLayout.setOnClickListener(this)
        itemView.commentLayout.setOnClickListener(this)
        itemView.downloadLayout.setOnClickListener(this)
    }

    fun bindSkin(_item: SkinItemModel) {
        updateLikeIcon(_item.liked)

        var commentNumText = formatCount(_item.commentNum, "0")
        // Text is assigned only when it changes, so rebinding the same skin leaves unchanged
        // labels alone.
        if (itemView.commentCount.text != commentNumText) {
            itemView.commentCount.text = commentNumText
        }
        var likeNumText = formatCount(_item.likeNum, "0")
        if (itemView.likeCount.text != likeNumText) {
            itemView.likeCount.text = likeNumText
        }
        var downloadNumText = formatCount(_item.downloadNum, "0")
        if (itemView.downloadCount.text != downloadNumText) {
            itemView.downloadCount.text = downloadNumText
        }

        skinItem = _item
    }

    // The tag holds "true" or "false" for the state last drawn; when it matches the requested
    // state nothing is done, and an untagged icon never matches, so it is drawn on the first bind.
    // Liked shows the filled heart tinted with the like color, otherwise the outline heart tinted
    // with accent_2.
    private fun updateLikeIcon(liked: Boolean) {
        val likedTag = liked.toString()

        if (likedTag == itemView.likeIcon.tag) {
            return
        }

        if (liked) {
            itemView.likeIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_heart_filled
                )
            )
            itemView.likeIcon.setColorFilter(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.like
                ), PorterDuff.Mode.MULTIPLY
            )
            itemView.likeIcon.tag = "true"
        } else {
            itemView.likeIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_heart
                )
            )
            itemView.likeIcon.setColorFilter(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.accent_2
                ), PorterDuff.Mode.MULTIPLY
            )
            itemView.likeIcon.tag = "false"
        }
    }

    override fun onClick(view: View?) {
        // Every tap sends the same first argument 3 with the tapped view's id, so the listener
        // tells like, comment and download apart by id; a null view sends a null id.
        onItemClickListener.onItemClick(3, view?.id)
    }

    companion object {
        fun create(
            parent: ViewGroup,
            onItemClickListener: ItemClickListener
        ): StatisticSectionHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_skin_detail_statistic_section, parent, false)
            return StatisticSectionHolder(view, onItemClickListener)
        }
    }
}
