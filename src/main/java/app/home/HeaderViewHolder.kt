/*
 * Renders the home list header: a title plus one of two premium indicators, chosen by the shared
 * repository's premium flag. Click handlers are wired once in init. bind can run many times as the
 * holder is recycled, so it sets the visibility of both indicators on every call. create inflates
 * the header layout without attaching it and leaves attachment to RecyclerView.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import app.repository.CategoryRepository
import com.airbnb.lottie.LottieAnimationView
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel

class HeaderViewHolder(onItemViewClickListener: ItemClickListener, parent: View) :
        RecyclerView.ViewHolder(parent) {

    init {
        // Both indicators report position 0 and the tapped view's id, so the listener can tell
        // them apart only by id.
        itemView.findViewById<ImageView>(R.id.image_up_premium).setOnClickListener {
            onItemViewClickListener.onItemClick(0, it.id)
        }
        itemView.findViewById<LottieAnimationView>(R.id.animation_view).setOnClickListener {
            onItemViewClickListener.onItemClick(0, it.id)
        }
    }

    fun bind(item: HomeItemModel) {
        itemView.findViewById<TextView>(R.id.text_view_title).text = item.title

        // A null repository counts as not premium: true shows the animation and hides the image,
        // and anything else does the reverse.
        if (CategoryRepository.getInstance()?.isPremium == true) {
            itemView.findViewById<LottieAnimationView>(R.id.animation_view).show()
            itemView.findViewById<ImageView>(R.id.image_up_premium).hide()
        } else {
            itemView.findViewById<LottieAnimationView>(R.id.animation_view).hide()
            itemView.findViewById<ImageView>(R.id.image_up_premium).show()
        }
    }

    companion object {
        fun create(
                onItemViewClickListener: ItemClickListener,
                parent: ViewGroup
        ): HeaderViewHolder {
            return HeaderViewHolder(
                    onItemViewClickListener,
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.view_holder_header2, parent, false)
            )
        }
    }
}
