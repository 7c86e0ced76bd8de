/*
 * Binds one TalmeTroModel to a collection card that shows its name, a creator label and its cover
 * images. The companion create inflates the card layout and builds the holder; init then wires the
 * click handler and rounds every cover image once, while bind runs each time the holder is reused.
 * bind stores the model so a later click can pass both the layout position and that model to the
 * shared ItemClickListener. Depending on how many images the item has, the covers switch between
 * four separate image views and one full-size view.
 */
package ui.collection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl
import com.google.android.material.imageview.ShapeableImageView
import java.util.Locale

class TalmeTroViewHolder(
    parent: View,
    val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener,
) : RecyclerView.ViewHolder(parent) {
    /**
     * Stays null until bind first runs, so a click before then reports a null item; each bind
     * overwrites it, so a click reports the most recently bound model.
     */
    var collectionModel: TalmeTroModel? = null

    init {
        // Registered once per holder rather than in bind; it reads the position and model at click
        // time, so it still matches after the holder is reused.
        itemView.setOnClickListener {
            onItemClick(this, it)
        }
        // Every cover image takes the first cover's shape with corners of 8
        itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_1).shapeAppearanceModel =
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_1).shapeAppearanceModel.toBuilder()
                .setAllCornerSizes(8f)
                .build()
        itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_2).shapeAppearanceModel =
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_1).shapeAppearanceModel.toBuilder()
                .setAllCornerSizes(8f)
                .build()
        itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_3).shapeAppearanceModel =
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_1).shapeAppearanceModel.toBuilder()
                .setAllCornerSizes(8f)
                .build()
        itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_4).shapeAppearanceModel =
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_1).shapeAppearanceModel.toBuilder()
                .setAllCornerSizes(8f)
                .build()
        itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_full).shapeAppearanceModel =
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_1).shapeAppearanceModel.toBuilder()
                .setAllCornerSizes(8f)
                .build()
    }

    private fun onItemClick(holder: TalmeTroViewHolder, view: View) {
        // layoutPosition is the position from the latest layout pass, which can lag behind adapter
        // changes that have not yet been laid out.
        onItemClickListener.onItemClick(position = holder.layoutPosition, item = holder.collectionModel)
    }

    fun bind(item: TalmeTroModel) {
        collectionModel = item
        itemView.findViewById<TextView>(R.id.text_view_name).text = item.name
        // The creator string is formatted with the default locale; when createdBy or its
        // displayName is null, the app name fills that slot instead.
        itemView.findViewById<TextView>(R.id.text_view_creator).text =
            String.format(
                Locale.getDefault(),
                itemView.context.getString(R.string.label_collection_creator_name),
                item.createdBy?.displayName ?: itemView.context.getString(R.string.app_name)
            )
        // The covers take one of three forms: no images, four or more, or one to three. For
        // example, six images fill the four covers with images 0 to 3 and drop the last two, while
        // two images show only image 0 in the full cover.
        val images = item.images
        if (images.isNullOrEmpty()) {
            // Every branch sets the visibility of all five cover views, because a reused holder
            // may still show the views that an earlier item needed.
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_1).hide()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_2).hide()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_3).hide()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_4).hide()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_full).apply {
                show()
                ImageLoader2.load(
                    glideRequests,
                    "",
                    8,
                    this
                )
            }
        } else if (images.size >= 4) {
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_1).show()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_2).show()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_3).show()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_4).show()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_full).hide()
            ImageLoader2.load(
                glideRequests,
                images[0].toImageUrl(),
                itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_1)
            )
            ImageLoader2.load(
                glideRequests,
                images[1].toImageUrl(),
                itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_2)
            )
            ImageLoader2.load(
                glideRequests,
                images[2].toImageUrl(),
                itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_3)
            )
            ImageLoader2.load(
                glideRequests,
                images[3].toImageUrl(),
                itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_4)
            )
        } else {
            // Images 1 and 2, if present, are not shown on this path.
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_1).hide()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_2).hide()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_3).hide()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_4).hide()
            itemView.findViewById<ShapeableImageView>(R.id.image_view_cover_full).apply {
                show()
                ImageLoader2.load(
                    glideRequests,
                    images[0].toImageUrl(),
                    this
                )
            }
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): TalmeTroViewHolder {
            // attachToRoot is false so the RecyclerView attaches the card itself, while parent
            // still supplies the layout params; the local name shadows the ViewGroup parameter.
            val parent = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_user_item_collection, parent, false)
            return TalmeTroViewHolder(parent, glideRequests, onItemClickListener)
        }
    }
}
