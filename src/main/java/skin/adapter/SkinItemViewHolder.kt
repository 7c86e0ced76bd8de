/*
 * Shows one skin (cover image, name, like and download counts) in a card, list or grid layout
 * chosen by section type. The holder keeps the last bound SkinItemModel so its click listener can
 * report it. Taps go to ItemClickListener with the section type, the adapter position and that
 * item.
 */
package skin.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.contextutil.formatCount
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.previewImage
import skin.adapter.SkinAdapter.SkinSectionType

class SkinItemViewHolder(parent: View, val glideRequests: GlideRequests, onItemClickListener: ItemClickListener, sectionType: Int) : RecyclerView.ViewHolder(parent) {

    var coverImage:ImageView = itemView.findViewById(R.id.image_view_cover)
    var nameText:TextView = itemView.findViewById(R.id.text_view_name)
    var likeCountText:TextView = itemView.findViewById(R.id.text_view_like_count)
    var downloadCountText:TextView = itemView.findViewById(R.id.text_view_download_count)

    init {
        // Reads layoutPosition and item when the tap happens, not when the listener is set, so a
        // recycled holder reports whatever it was last bound to. Before any bind, item is null.
        itemView.setOnClickListener { onItemClickListener.onItemClick(sectionType, layoutPosition, item) }
    }

    var item:SkinItemModel? = null

    fun bind(_item: SkinItemModel){
        this.item = _item
        ImageLoader2.load(glideRequests, _item.previewImage(), coverImage)
        nameText.text = _item.name
        // Both counts go through formatCount with "0" as its second argument.
        likeCountText.text = formatCount(_item.likeNum, "0")
        downloadCountText.text = formatCount(_item.downloadNum, "0")
    }

    companion object {

        /**
         * sectionType is a SkinSectionType ordinal. The same Int picks the layout here and is
         * later handed to the click callback.
         */
        fun create(parent: ViewGroup, sectionType:Int, glideRequests: GlideRequests, onItemClickListener: ItemClickListener): SkinItemViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(when(sectionType){
                    // CARDS and the literal 6 share the card layout, LIST gets the list layout,
                    // and every other value falls back to the grid layout.
                    SkinSectionType.CARDS.ordinal -> R.layout.view_holder_skin_card_item
                    SkinSectionType.LIST.ordinal -> R.layout.view_holder_skin_list_item
                    6 -> R.layout.view_holder_skin_card_item
                    else -> R.layout.view_holder_skin_grid_item
                }, parent, false)

            return SkinItemViewHolder(view, glideRequests, onItemClickListener, sectionType)
        }
    }
}
