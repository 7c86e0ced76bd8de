/*
 * Renders the request shown above the comments: title, body, comment and follower counts, and a
 * follow button whose look reflects the request's state and the viewer's follow status. The
 * factory inflates the layout, the constructor wires the follow button, and bind refreshes
 * everything from a RequestModel. Text views are only written when their content changes. A follow
 * tap is forwarded to the listener tagged with HOLDER_TYPE. The holder never changes its own
 * follow state on a tap, so following changes only in bind.
 */
package app.requestdetail.ui

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.formatCount
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel
import java.util.Locale

class RequestHeaderViewHolder(
    parent: View,
    private val itemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {
    companion object Factory {
        fun create(parent: ViewGroup, itemClickListener: ItemClickListener): RequestHeaderViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_request_detail_header, parent, false)
            return RequestHeaderViewHolder(view, itemClickListener)
        }

        /**
         * Also the view type the adapter gives to position 0, so the listener can identify taps
         * from this row by this value.
         */
        const val HOLDER_TYPE = 105
    }
    /**
     * Follow status last drawn on the button. It starts false, so a first bind with followed false
     * leaves the button and icon as the layout defines them.
     */
    private var following = false

    init {
        itemView.findViewById<LinearLayout>(ViewIds.btn_follow).setOnClickListener {
            onFollowClick(this,it)
        }
    }

    fun onFollowClick(holder: RequestHeaderViewHolder, view: View){
        // Sends only the holder type and the tapped view's id, with no request data.
        holder.itemClickListener.onItemClick(HOLDER_TYPE, view.id)
    }

    fun bind(item: RequestModel?) {
        // A null request, as the adapter holds before setRequest supplies one, leaves the header
        // as it is.
        if (item==null)
            return

        // Uppercases the first letter using the default locale's rules before comparing with the
        // shown title.
        item.title.capitalize(Locale.getDefault()).also {
            if (itemView.findViewById<TextView>(ViewIds.textview_request_header_title).text != it) {
                itemView.findViewById<TextView>(ViewIds.textview_request_header_title).text = it
            }
        }

        if (itemView.findViewById<TextView>(ViewIds.text_view_content).text != item.text) {
            itemView.findViewById<TextView>(ViewIds.text_view_content).text = item.text
        }
        formatCount(item.commentNum, "0").also {
            if (itemView.findViewById<TextView>(ViewIds.textview_request_footer_comment).text != it) {
                itemView.findViewById<TextView>(ViewIds.textview_request_footer_comment).text = it
            }
        }
        setFollowerCount(follower = item.followerNum)

        // State 2 marks a done request: the button is disabled, its icon hidden and its label
        // replaced. The return then skips the owner and follow checks below, leaving following
        // unchanged.
        if (item.state == 2) {
            itemView.findViewById<LinearLayout>(ViewIds.btn_follow).isEnabled = false
            itemView.findViewById<ImageView>(ViewIds.image_view_follow).hide()
            itemView.findViewById<TextView>(ViewIds.textview_request_header_backtext).text =
                itemView.context.getString(R.string.btn_request_done)
            return
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.btn_follow).isEnabled = true
            itemView.findViewById<ImageView>(ViewIds.image_view_follow).show()
        }
        // The request's own author gets no follow button.
        if (CategoryRepository.isCurrentUser(item.createdBy.id)) {
            itemView.findViewById<LinearLayout>(ViewIds.btn_follow).hide()
        } else {
            // The icon and colors are redrawn only when the follow status changes. For example,
            // going from false to true swaps in the filled icon tinted accent_2.
            if (following != item.followed) {
                following = item.followed
                itemView.findViewById<LinearLayout>(ViewIds.btn_follow).show()
                updateFollowIcon()
            }
        }
    }

    private fun setFollowerCount(follower: Int) {
        formatCount(follower, "0").also {
            if (itemView.findViewById<TextView>(ViewIds.textview_footer_follow).text != it) {
                itemView.findViewById<TextView>(ViewIds.textview_footer_follow).text = it
            }
        }
    }

    /**
     * Both branches set the icon, its MULTIPLY tint and the label color together, so the three
     * always match the current following value.
     */
    private fun updateFollowIcon() {
        if (following) {
            itemView.findViewById<ImageView>(ViewIds.image_view_follow).setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_notification_filled
                )
            )
            itemView.findViewById<ImageView>(ViewIds.image_view_follow).setColorFilter(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.accent_2
                ), PorterDuff.Mode.MULTIPLY
            )
            itemView.findViewById<TextView>(ViewIds.textview_request_header_backtext).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.accent_2
                )
            )
        } else {
            itemView.findViewById<ImageView>(ViewIds.image_view_follow).setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_notification_outline
                )
            )
            itemView.findViewById<ImageView>(ViewIds.image_view_follow).setColorFilter(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.text_dark_80
                ), PorterDuff.Mode.MULTIPLY
            )
            itemView.findViewById<TextView>(ViewIds.textview_request_header_backtext).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.text_dark_80
                )
            )
        }
    }

}
