/*
 * Shows a titled, horizontally scrolling row of mod items with an optional see all link. The inner
 * RecyclerView gets its snap helper, layout manager and adapter once in init. The adapter is
 * created lazily and reused across binds, so bind only swaps its items. bind can also take a saved
 * layout manager state, so the row's scroll position comes back after recycling.
 */
package app.home

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ModItemAdapter
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.CenterSnapHelper
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel

class PopularSectionViewHolder2 (
        parent: View,
        private val glideRequests: GlideRequests,
        private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {
    private val adapterHolder = lazy { ModItemAdapter(glideRequests, onItemClickListener,3) }
    private var item: HomeItemModel? = null

    init {
        itemView.findViewById<TextView>(R.id.text_view_see_all).setOnClickListener {
            // Sends the model from the latest bind, so the listener receives the whole section
            // rather than a single mod.
            onItemClickListener.onItemClick(3,layoutPosition, item)
        }
        CenterSnapHelper().attachToRecyclerView(itemView.findViewById(R.id.recycler_view_section))
        itemView.findViewById<RecyclerView>(R.id.recycler_view_section).layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        itemView.findViewById<RecyclerView>(R.id.recycler_view_section).adapter = getAdapter()
    }

    fun getAdapter() = adapterHolder.value

    fun bind(item: HomeItemModel, parcelable: Parcelable?) {
        this.item = item
        // A null or empty item list hides the whole row instead of showing a bare title.
        if (item.items.isNullOrEmpty()) itemView.hide() else itemView.show()
        itemView.findViewById<TextView>(R.id.text_view_section_title).text = item.title
        getAdapter().setItems(item.items!!)

        // id stays -1 unless cateId parses as an integer; a null or non-numeric cateId throws
        // inside the try and the exception is swallowed.
        var id = -1
        try {
            if(!item.cateId?.isNullOrEmpty()!!) id = item.cateId?.toInt()!!
        } catch (ignored: Exception) {}
        // See all appears when either API string is non-empty or the id is positive; cateId "12"
        // alone is enough, while "0" with no APIs hides it.
        if (!item.seeAllListApi.isNullOrEmpty() || !item.seeAllPageApi.isNullOrEmpty() || id > 0)
            itemView.findViewById<TextView>(R.id.text_view_see_all).show()
        else itemView.findViewById<TextView>(R.id.text_view_see_all).hide()
        // Restoring runs after setItems, so the saved state applies to the new data.
        if(parcelable!=null) itemView.findViewById<RecyclerView>(R.id.recycler_view_section).layoutManager?.onRestoreInstanceState(parcelable)
    }

    companion object {
        fun create(
                parent: ViewGroup,
                glideRequests: GlideRequests,
                onItemClickListener: ItemClickListener
        ): PopularSectionViewHolder2 {
            return PopularSectionViewHolder2(
                    LayoutInflater.from(parent.context)
                            .inflate(
                                    R.layout.view_holder_home_popular_section,
                                    parent,
                                    false
                            ),
                    glideRequests,
                    onItemClickListener
            )
        }
    }
}
