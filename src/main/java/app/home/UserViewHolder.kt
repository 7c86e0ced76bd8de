/*
 * Shows one user in a home row with a display name and avatar, and hides the entry when the
 * repository reports it as the current user. The click handler from init sends the model stored by
 * the latest bind, along with the current layout position.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.cytetra.mcpe.craftmaster.repository.model.getAvatar

class UserViewHolder(
        parent: View,
        private val glideRequests: GlideRequests,
        private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {
    private var item: UserModel? = null

    init {
        itemView.findViewById<RelativeLayout>(R.id.layout_content).setOnClickListener {
            // Only the content layout listens for clicks, so the clickable area is the same view
            // that bind hides for the current user.
            onItemClickListener.onItemClick(5,layoutPosition, item)
        }
    }

    fun bind(item: UserModel) {
        this.item = item
        // For the current user, the name and avatar are left untouched because the content is
        // hidden anyway.
        if(CategoryRepository.isCurrentUser(item.id))
            itemView.findViewById<RelativeLayout>(R.id.layout_content).hide()
        else {

            // Showing the content again is needed because a recycled holder may have been hidden
            // for the current user earlier.
            itemView.findViewById<RelativeLayout>(R.id.layout_content).show()
            itemView.findViewById<TextView>(R.id.text_view_display_name).text = item.displayName
            ImageLoader2.load(
                    glideRequests,
                    item.getAvatar(),
                    itemView.findViewById(R.id.image_avatar)
            )
        }
    }

    companion object {
        fun create(
                parent: ViewGroup,
                glideRequests: GlideRequests,
                onItemClickListener: ItemClickListener
        ): UserViewHolder {
            return UserViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.view_holder_home_user,
                            parent,
                            false
                    ),
                    glideRequests,
                    onItemClickListener
            )
        }
    }
}
