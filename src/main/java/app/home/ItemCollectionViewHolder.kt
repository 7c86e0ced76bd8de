/*
 * Shows one collection card with a name, a creator line and a cover made either of four small
 * images or of one full-size image. The constructor sets the corner sizes of all five cover views
 * and makes the whole item view report code 4, the layout position and the current item. bind
 * stores the item first, so a later tap always sees the latest data. It then fills the text and
 * picks the cover mode from the image count. create inflates the layout detached from the parent.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl
import com.google.android.material.imageview.ShapeableImageView
import java.util.Locale

class ItemCollectionViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener : ItemClickListener
) : RecyclerView.ViewHolder(parent) {
    private var currentItem : TalmeTroModel? = null

    init {
        itemView.setOnClickListener {
            onClick(it)
        }
        // ShapeAppearanceModel.setAllCornerSizes takes a size in pixels. This view's model is
        // rebuilt from cover_1's current model with all corners set to 8, and every view below
        // copies cover_1's model in the same way.
        itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_1)
            .shapeAppearanceModel = itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_1)
            .shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(8f)
            .build()

        itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_2)
            .shapeAppearanceModel = itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_1)
            .shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(8f)
            .build()

        itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_3)
            .shapeAppearanceModel = itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_1)
            .shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(8f)
            .build()

        itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_4)
            .shapeAppearanceModel = itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_1)
            .shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(8f)
            .build()

        itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_full)
            .shapeAppearanceModel = itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_1)
            .shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(8f)
            .build()
    }

    private fun onClick(view: View) {
        // The whole card is clickable, and it reports the same code 4 that
        // PopularSectionViewHolder uses for its see-all link.
        onItemClickListener.onItemClick(4,
            layoutPosition, currentItem)
    }

    fun bind(item : TalmeTroModel) {
        // Stored before any view work, unlike CollectionFloatViewHolder, so a tap reports this
        // item even while its images are still loading.
        currentItem = item
        itemView.findViewById<TextView>(ViewIds.text_view_collection_name).text = item.name
        // The creator label resource is used as a format pattern. If createdBy or its displayName
        // is null, the app name is used instead.
        itemView.findViewById<TextView>(ViewIds.text_view_collection_creator).text =
            String.format(Locale.getDefault(),
                itemView.context.getString(R.string.label_collection_creator_name),
                item.createdBy?.displayName ?: itemView.context.getString(R.string.app_name)
            )

        // With a null or empty image list, the four small covers are hidden and the full cover is
        // loaded with an empty URL string through the overload that also takes 8. The method then
        // returns before the count checks below.
        if (item.images.isNullOrEmpty()) {
            ViewUtils.hide(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_1))
            ViewUtils.hide(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_2))
            ViewUtils.hide(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_3))
            ViewUtils.hide(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_4))
            ViewUtils.show(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_full))
            ImageLoader2.load(glideRequests, "", 8, itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_full))
            return
        }
        // With four or more images, each of the first four goes into its own small cover. For
        // example, 6 images fill cover_1 to cover_4 from indices 0 to 3, and indices 4 and 5 are
        // ignored.
        if (item.images!!.size >= 4) {
            ViewUtils.show(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_1))
            ViewUtils.show(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_2))
            ViewUtils.show(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_3))
            ViewUtils.show(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_4))
            ViewUtils.hide(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_full))

            ImageLoader2.load(glideRequests,item.images!![0].toImageUrl(), itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_1))
            ImageLoader2.load(glideRequests,item.images!![1].toImageUrl(), itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_2))
            ImageLoader2.load(glideRequests,item.images!![2].toImageUrl(), itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_3))
            ImageLoader2.load(glideRequests,item.images!![3].toImageUrl(), itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_4))
        } else {
            // With one to three images, only images[0] is shown in the full cover. For example, 3
            // images display just the first.
            ViewUtils.hide(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_1))
            ViewUtils.hide(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_2))
            ViewUtils.hide(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_3))
            ViewUtils.hide(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_4))
            ViewUtils.show(itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_full))

            ImageLoader2.load(glideRequests, item.images!![0].toImageUrl(), itemView.findViewById<ShapeableImageView>(ViewIds.image_view_cover_full))
        }
    }

    companion object {
        /**
         * Inflating with attachToRoot false lets the RecyclerView add the view itself, while the
         * parent's layout params still apply.
         */
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): ItemCollectionViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_holder_home_item_collection, parent, false)
            return ItemCollectionViewHolder(view, glideRequests, onItemClickListener)
        }
    }
}
