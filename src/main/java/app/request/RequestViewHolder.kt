/*
 * Shows one request as a list row: avatar, creator name, title, body, comment and follow counts,
 * category label and a state badge. bind writes each view only when its new value differs from
 * what the view or a cached field already holds, so rebinding a recycled holder avoids redundant
 * work such as reloading the same avatar. Taps on the content area, avatar or creator name are
 * reported to the listener with the last bound item. Content taps use code 2, and avatar or name
 * taps use code 3.
 */
package app.request

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.repository.CategoryRepository
import app.contextutil.formatCount
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel
import com.cytetra.mcpe.craftmaster.repository.model.getAvatar
import com.cytetra.mcpe.craftmaster.repository.model.stateStr
import java.util.Locale

class RequestViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent), View.OnClickListener {

    /**
     * The last bound request, handed to the listener on click; it stays null until bind runs.
     */
    private var requestItem: RequestModel? = null
    /**
     * The type whose category label is shown now; -1 makes the first bind set the label unless the
     * item's type is also -1.
     */
    private var requestType: Int = -1
    /**
     * The avatar URL last sent to the image loader, kept so the same avatar is not loaded again
     * when the holder is rebound.
     */
    private var avatarUrl: String? = null

    /**
     * The listeners are attached once per holder, and onClick tells the three views apart by id.
     */
    init {
        itemView.findViewById<RelativeLayout>(ViewIds.layout_content)
            .setOnClickListener(this)
        itemView.findViewById<RelativeLayout>(ViewIds.layout_avatar)
            .setOnClickListener(this)
        itemView.findViewById<TextView>(ViewIds.text_view_creator_name)
            .setOnClickListener(this)
    }

    fun bind(item: RequestModel) {

        this.requestItem = item

        if (avatarUrl != item.createdBy.getAvatar()) {
            ImageLoader2.load(
                glideRequests,
                item.createdBy.getAvatar(),
                itemView.findViewById(ViewIds.image_view_avatar)
            )
            avatarUrl = item.createdBy.getAvatar()
        }

        if (item.createdBy.displayName != itemView.findViewById<TextView>(ViewIds.text_view_creator_name).text)
            itemView.findViewById<TextView>(ViewIds.text_view_creator_name).text = item.createdBy.displayName

        // capitalize changes only the first character, so "new skin" becomes "New skin"; the same
        // call is repeated to build the value that is written.
        if ((item.title.capitalize(Locale.getDefault()))
            != itemView.findViewById<TextView>(ViewIds.text_view_title).text
        ) {
            itemView.findViewById<TextView>(ViewIds.text_view_title).text =
                item.title.capitalize(Locale.getDefault())
        }

        if (item.text != itemView.findViewById<TextView>(ViewIds.text_view_content).text) {
            itemView.findViewById<TextView>(ViewIds.text_view_content).text = item.text
        }

        // The label is the formatted count followed by " comments", with "0" passed as the second
        // argument to formatCount.
        val commentNum = formatCount(item.commentNum, "0") + " comments"
        if (commentNum != itemView.findViewById<TextView>(ViewIds.text_view_comment_count).text) {
            itemView.findViewById<TextView>(ViewIds.text_view_comment_count).text = commentNum
        }

        bindFollowerCount(item.followerNum)

        if (item.type != requestType) {
            requestType = item.type
            // If categories is null or has no entry with this id, a fallback model named "Other"
            // with id 0 is used. Its name is then put into the request-type string resource.
            val category = CategoryRepository.getInstance().categories
                ?.find { it.id == item.type }
            val categoryModel = category ?: CategoryModel(0, "Other",
                R.drawable.ic_accept, R.color.text_dark)
            itemView.findViewById<TextView>(ViewIds.text_view_request_type).text =
                java.lang.String.format(
                    Locale.getDefault(),
                    itemView.context.getString(R.string.label_request_type_item),
                    categoryModel.name
                )
        }

        // The badge background is chosen only when the state text changes: state 1 uses the
        // in-process drawable, and any other state uses the done drawable.
        if (itemView.findViewById<TextView>(ViewIds.text_view_state).text != item.stateStr()) {
            itemView.findViewById<TextView>(ViewIds.text_view_state).text = item.stateStr()
            val backgroundId = if (item.state == 1) {
                R.drawable.background_state_process_0_5
            } else
                R.drawable.background_state_done_0_5
            itemView.findViewById<TextView>(ViewIds.text_view_state).setBackgroundResource(backgroundId)
        }
    }

    /**
     * Public, so it can update just the follow label without a full bind.
     */
    fun bindFollowerCount(followerNum: Int) {
        val followCount = formatCount(followerNum, "0") + " follows"
        if (itemView.findViewById<TextView>(ViewIds.text_view_follow_count).text != followCount) {
            itemView.findViewById<TextView>(ViewIds.text_view_follow_count).text = followCount
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): RequestViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_request_item, parent, false)
            return RequestViewHolder(
                view,
                glideRequests,
                onItemClickListener
            )
        }

    }

    /**
     * layoutPosition is read at tap time; ids other than the three registered views are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_content -> {
                onItemClickListener.onItemClick(null, layoutPosition, requestItem, 2)
            }
            R.id.layout_avatar,
            R.id.text_view_creator_name -> {
                onItemClickListener.onItemClick(null, layoutPosition, requestItem, 3)
            }
        }
    }

}
