/*
 * Builds the adapter's category section, a row of tappable category tiles that each show a
 * capitalised name and a thumbnail. The companion create inflates the section layout and wraps it.
 * bindCategories then inflates one tile per CategoryModel into the layout_types container. Clicks
 * on "see all" and on each tile go to the shared ItemClickListener as SkinSectionType.TAG_LIST.
 */
package skin.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl
import java.util.Locale
import skin.adapter.SkinAdapter.SkinSectionType

class CategorySectionViewHolder(parent: View, val glideRequests: GlideRequests, val onItemClickListener: ItemClickListener) : RecyclerView.ViewHolder(parent) {

    init {
        // The "see all" listener is set once per holder and carries no category, unlike the
        // per-tile listener below, which passes the tapped category.
        itemView.findViewById<TextView>(ViewIds.text_view_see_all).setOnClickListener { onItemClickListener.onItemClick(SkinSectionType.TAG_LIST) }
    }

    /**
     * Set while tiles are being inflated, so a bind that arrives in the middle of population
     * returns instead of adding a second set.
     */
    var populating = false
    fun bindCategories(section: SkinFeaturedItemModel){
        val categories = section.categories
        if(categories != null && categories.isNotEmpty()){
            val typesLayout = itemView.findViewById<LinearLayout>(ViewIds.layout_types)
            // With more than one tile present, later binds keep the existing tiles. With a single
            // tile (childCount 1), a bind clears it and rebuilds.
            if(typesLayout.childCount > 1 || populating) return
            populating = true

            typesLayout.removeAllViews()
            categories.forEach{ category: CategoryModel ->
                val categoryView = LayoutInflater.from(itemView.context).inflate(R.layout.view_holder_skin_set_item, null)
                val textView = categoryView.findViewById<TextView>(ViewIds.nameText)
                // Upper-cases only the first character with the default locale's title case and
                // leaves the rest as is, e.g. "nether" becomes "Nether". An empty name passes
                // through unchanged.
                val text = category.name.let { first ->
                    if (first.isNotEmpty()) {
                        val charAt1 = first[0]
                        val charAtUp = if (charAt1.isLowerCase()) charAt1.titlecase(Locale.getDefault()) else charAt1.toString()
                        charAtUp+first.substring(1)
                    } else first
                }
                textView.text = text
                typesLayout.addView(categoryView)

                val iconImageView = categoryView.findViewById<ImageView>(ViewIds.coverImage)
                ImageLoader2.load(glideRequests, category.thumbnail.toImageUrl(), iconImageView, R.drawable.placeholder_skin )

                categoryView.findViewById<RelativeLayout>(ViewIds.itemLayout).setOnClickListener {
                    // The tile click passes null for the position and the captured category, so
                    // the listener can tell which tile was tapped.
                    onItemClickListener.onItemClick(SkinSectionType.TAG_LIST, null, category)
                }
            }
            populating = false
        }
    }

    companion object {

        fun create(parent: ViewGroup, glideRequests: GlideRequests, onItemClickListener: ItemClickListener): CategorySectionViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_holder_home_types, parent, false)
            return CategorySectionViewHolder(view, glideRequests, onItemClickListener)
        }
    }
}
