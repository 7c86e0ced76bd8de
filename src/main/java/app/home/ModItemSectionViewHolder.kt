/*
 * Shows a titled, horizontally scrolling carousel of mod items with an optional see-all link. The
 * constructor attaches a LinearSnapHelper, a GridCarouselLayoutManager built with 3 and horizontal
 * orientation, and a ModItemAdapter created with code 7 to the inner RecyclerView. Each bind
 * replaces the adapter's items, decides whether see-all is shown and may restore a saved scroll
 * state. Tapping see-all reports code 7, the position and the bound item.
 */
package app.home

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.adapter.ModItemAdapter
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.common.view.list.GridCarouselLayoutManager
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel

class ModItemSectionViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener : ItemClickListener
) : RecyclerView.ViewHolder(parent){
    private var currentItem : HomeItemModel? = null

    /**
     * Although lazy, the adapter is created during init when it is assigned to the RecyclerView,
     * and one instance is reused for every bind.
     */
    private val adapter by lazy {
        ModItemAdapter(glideRequests, onItemClickListener, 7)
    }

    init {
        itemView.findViewById<TextView>(ViewIds.text_view_see_all)
            .setOnClickListener {
                onClick(it)
            }
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(itemView.findViewById(ViewIds.recycler_view_section))
        itemView.findViewById<RecyclerView>(ViewIds.recycler_view_section)
            .setHasFixedSize(true)
        itemView.findViewById<RecyclerView>(ViewIds.recycler_view_section)
            .layoutManager = GridCarouselLayoutManager(itemView.context, 3, RecyclerView.HORIZONTAL, false)
        itemView.findViewById<RecyclerView>(ViewIds.recycler_view_section)
            .adapter = adapter

    }

    private fun onClick(view: View) {
        onItemClickListener.onItemClick(7,
            layoutPosition, currentItem)
    }

    fun bind(item: HomeItemModel, parcelable: Parcelable?) {
        this.currentItem = item

        // An empty section only hides the holder's view. bind still goes on to set the title and
        // the adapter items.
        if (item.items.isNullOrEmpty()) {
            ViewUtils.hide(itemView)
        } else {
            ViewUtils.show(itemView)
        }

        itemView.findViewById<TextView>(ViewIds.text_view_section_title).text = item.title
        adapter.setItems(item.items!!)

        // -1 marks "no usable category", and the when block below only treats values above 0 as a
        // category.
        var categoryId = -1

        // toInt throws on non-numeric text. For example, "12" gives 12, while "abc" is caught and
        // leaves -1. An empty or null id skips parsing entirely.
        try {
            if (!item.cateId.isNullOrEmpty()) {
                categoryId = item.cateId!!.toInt()
            }
        } catch (e: Exception) {
            // a non-numeric id leaves categoryId at -1
        }

        when {
            // The first matching branch wins, so see-all is shown if either API string is
            // non-empty or the category id is positive. For example, cateId "0" with both APIs
            // empty hides the link.
            !item.seeAllListApi.isNullOrEmpty() -> {
                ViewUtils.show(itemView.findViewById<TextView>(ViewIds.text_view_see_all))
            }
            !item.seeAllPageApi.isNullOrEmpty() -> {
                ViewUtils.show(itemView.findViewById<TextView>(ViewIds.text_view_see_all))
            }
            categoryId > 0 -> {
                ViewUtils.show(itemView.findViewById<TextView>(ViewIds.text_view_see_all))
            }
            else -> {
                ViewUtils.hide(itemView.findViewById<TextView>(ViewIds.text_view_see_all))
            }
        }
        // The saved layout-manager state is restored after setItems, so the restored scroll
        // position applies to the new items. A null state leaves the current position untouched.
        if (parcelable != null) {
            itemView.findViewById<RecyclerView>(ViewIds.recycler_view_section)
                .layoutManager?.onRestoreInstanceState(parcelable)
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): ModItemSectionViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_holder_home_popular_section, parent, false)
            return ModItemSectionViewHolder(view, glideRequests, onItemClickListener)
        }
    }
}
