/*
 * Shows an optional title above a horizontal, snapping row of users taken from a home section
 * model. The snap helper and layout manager are set in init. The lazily created adapter is
 * attached in bind and then refilled with the section's users, so one adapter serves the holder
 * across rebinds.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import app.detail.adapter.UserAdapter
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.CenterSnapHelper
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel

class UserSectionViewHolder (
        parent: View,
        private val glideRequests: GlideRequests,
        private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {
    /**
     * Lazy, so the adapter is built on first use in bind and the same instance is returned
     * afterwards.
     */
    private val adapterHolder = lazy { UserAdapter(glideRequests, onItemClickListener) }
    private var item: HomeItemModel? = null

    init {
        CenterSnapHelper().attachToRecyclerView(itemView.findViewById(R.id.recycler_view))
        itemView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
    }

    val adapter: UserAdapter by adapterHolder

    fun bind(item: HomeItemModel) {
        this.item = item
        // A null or empty user list hides the entire section.
        if (item.users.isNullOrEmpty()) itemView.hide() else itemView.show()
        // A blank title hides the header text, and any other title shows it again, because a
        // recycled holder may have hidden it for an earlier section.
        if (item.title.isNullOrBlank())itemView.findViewById<TextView>(R.id.text_view_section).hide()
        else {
            itemView.findViewById<TextView>(R.id.text_view_section).show()
            itemView.findViewById<TextView>(R.id.text_view_section).text = item.title
        }
        itemView.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The users list goes to the adapter as it is, possibly null, together with two false
        // flags.
        adapter.updateItems(item.users,false,false)

    }

    companion object {
        fun create(
                parent: ViewGroup,
                glideRequests: GlideRequests,
                onItemClickListener: ItemClickListener
        ): UserSectionViewHolder {
            return UserSectionViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(
                                    R.layout.view_holder_home_user_section,
                                    parent,
                                    false
                            ),
                    glideRequests,
                    onItemClickListener
            )
        }
    }
}
