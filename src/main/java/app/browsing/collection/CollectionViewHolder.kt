/*
 * Shows one collection row: its name, its creator, its like, share, get and item counts, and a
 * cover that is either a 2x2 grid of four images or one full image. The factory inflates the
 * layout, and init rounds the cover corners and wires the row click. bind stores the model before
 * filling the views, so a later click reports that model with the row's layout position. Holders
 * are reused, so bind sets every text and every cover visibility on each call.
 */
package app.browsing.collection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.contextutil.formatCount
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl
import java.util.Locale
import kotlinx.android.synthetic.main.view_holder_browsing_item_collection.view.*

class CollectionViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) :
    RecyclerView.ViewHolder(parent) {

    // Last bound model; it stays null until bind runs, and a click before then reports null.
    var model: TalmeTroModel? = null

    init {
        itemView.setOnClickListener(::onItemClicked)
        // The shapes of all five cover views are built from image_view_cover_1's current shape
        // with 8f corners, so they match it apart from corner size.
        itemView.image_view_cover_1.setShapeAppearanceModel(itemView.image_view_cover_1.shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(8f).build());
        itemView.image_view_cover_2.setShapeAppearanceModel(itemView.image_view_cover_1.shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(8f).build());
        itemView.image_view_cover_3.setShapeAppearanceModel(itemView.image_view_cover_1.shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(8f).build());
        itemView.image_view_cover_4.setShapeAppearanceModel(itemView.image_view_cover_1.shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(8f).build());
        itemView.image_view_cover_full.setShapeAppearanceModel(itemView.image_view_cover_1.shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(8f).build());
    }

    fun bind(item: TalmeTroModel) {
        model = item
        itemView.tvCollectionName.text = item.name
        // Falls back to the app name when createdBy or its displayName is null.
        itemView.tvCreatedByName.text =
            String.format(
                Locale.getDefault(),
                itemView.context.getString(R.string.label_collection_creator_name),
                item.createdBy?.displayName ?: itemView.context.getString(R.string.app_name)
            )
        // Only counts above 1 pick the plural string, so 0 and 1 both use the singular one:
        // likeNum 1 gives the singular text, likeNum 2 the plural. formatCount is given "0" as its
        // emptyText.
        itemView.tvLikedCount.text = String.format(
            Locale.getDefault(),
            itemView.context.getString(
                if (item.likeNum > 1)
                    R.string.text_likes_count
                else R.string.text_like_count
            ),
            formatCount(item.likeNum, emptyText = "0")
        )
        // Applies the same singular/plural rule to shareNum.
        itemView.tvShareCount.text = String.format(
            Locale.getDefault(),
            itemView.context.getString(
                if (item.shareNum > 1)
                    R.string.text_shares_count
                else R.string.text_share_count
            ),
            formatCount(item.shareNum, emptyText = "0")
        )
        // Applies the same singular/plural rule to getNum.
        itemView.tvGetCount.text = String.format(
            Locale.getDefault(),
            itemView.context.getString(
                if (item.getNum > 1)
                    R.string.text_gets_count
                else R.string.text_get_count
            ),
            formatCount(item.getNum, emptyText = "0")
        )
        // A null or non-positive itemNum clears the text instead of showing a count, so a reused
        // view never keeps the count of an earlier row.
        item.itemNum?.let { itemNum ->
            if (itemNum > 0) {
                // itemNum 1 picks the singular string; 2 or more picks the plural.
                itemView.tvCollectionItemCount.text = String.format(
                    Locale.getDefault(),
                    itemView.context.getString(
                        if (itemNum > 1)
                            R.string.text_items_count
                        else R.string.text_item_count
                    ),
                    formatCount(itemNum, emptyText = "0")
                )
            } else {
                itemView.tvCollectionItemCount.text = ""
            }
        } ?: let { itemCount ->
            itemView.tvCollectionItemCount.text = ""
        }
        loadCoverImages(item)
    }

    // Four or more images fill the 2x2 grid; otherwise the first image (or a placeholder) fills the full cover.
    fun loadCoverImages(model: TalmeTroModel) {
        val images = model.images
        // Null or empty images: the four grid views are hidden, and the full cover is shown and
        // handed to ImageLoader2 along with the extra argument 8, which the other calls omit.
        if (images.isNullOrEmpty()) {
            itemView.image_view_cover_1.hide()
            itemView.image_view_cover_2.hide()
            itemView.image_view_cover_3.hide()
            itemView.image_view_cover_4.hide()
            itemView.image_view_cover_full.show()
            ImageLoader2.load(
                glideRequests, "",
                8,
                itemView.image_view_cover_full
            )
        } else {
            // Only the first four images go into the grid, so any beyond the fourth are not shown;
            // seven images still display indices 0 to 3.
            if (images.size >= 4) {
                itemView.image_view_cover_1.show()
                itemView.image_view_cover_2.show()
                itemView.image_view_cover_3.show()
                itemView.image_view_cover_4.show()
                itemView.image_view_cover_full.hide()
                ImageLoader2.load(
                    glideRequests,
                    images[0].toImageUrl(),
                    itemView.image_view_cover_1
                )
                ImageLoader2.load(
                    glideRequests,
                    images[1].toImageUrl(),
                    itemView.image_view_cover_2
                )
                ImageLoader2.load(
                    glideRequests,
                    images[2].toImageUrl(),
                    itemView.image_view_cover_3
                )
                ImageLoader2.load(
                    glideRequests,
                    images[3].toImageUrl(),
                    itemView.image_view_cover_4
                )
            } else {
                // With one to three images, only images[0] is shown, on the full cover, and the
                // others are not displayed.
                itemView.image_view_cover_1.hide()
                itemView.image_view_cover_2.hide()
                itemView.image_view_cover_3.hide()
                itemView.image_view_cover_4.hide()
                itemView.image_view_cover_full.show()
                ImageLoader2.load(
                    glideRequests,
                    images[0].toImageUrl(),
                    itemView.image_view_cover_full
                )
            }
        }
    }

    // Inflates the row layout without attaching it to parent, since RecyclerView attaches each
    // holder's view itself.
    companion object CollectionViewHolderFactory {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): CollectionViewHolder {
            return CollectionViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.view_holder_browsing_item_collection,
                    parent,
                    false
                ),
                glideRequests,
                onItemClickListener
            )
        }
    }

    // Reached through the click listener set in init; it reports layoutPosition together with the
    // model stored by the latest bind.
    fun onItemClicked(view: View) {
        onItemClickListener.onItemClick(
            position = layoutPosition,
            item = model
        )
    }
}
