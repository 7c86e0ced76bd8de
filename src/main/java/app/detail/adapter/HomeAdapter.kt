/*
 * Renders a home feed whose rows come in several kinds. setItems replaces the whole list,
 * getItemViewType turns each item's type string into an ItemType code, onCreateViewHolder builds
 * the matching holder, and onBindViewHolder dispatches on the holder's class. Rows that contain a
 * nested list keep their scroll position in scrollStates. onViewRecycled saves that state under a
 * key built from the item and its position, and the bind helpers look up the same key when the row
 * is bound again. Recycling also clears Glide requests for the row's view.
 */
package app.detail.adapter

import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.callbacks.PositionMapper
import app.home.CollectionFloatViewHolder
import app.home.HeaderViewHolder
import app.home.ModItemSectionViewHolder
import app.home.PopularSectionViewHolder
import app.home.PopularSectionViewHolder2
import app.home.SectionViewHolder
import app.home.TypesViewHolder
import app.home.UserSectionViewHolder
import app.ui.holders.PromotionBannerViewHolder
import app.ui.holders.SearchBoxViewHolder
import app.ui.holders.UnknownViewHolder
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests

class HomeAdapter(
    private val glideRequests: GlideRequests,
    private val clickListener: ItemClickListener,
    private val adapterCallback: PositionMapper
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter and replaced as a whole by setItems. Every lookup indexes it by adapter
     * position.
     */
    private val items = mutableListOf<HomeItemModel>()
    /**
     * Saved layout-manager states, keyed by getStateKey. A value can be null when the nested list
     * had no layout manager. Entries are only added or overwritten, never removed.
     */
    private val scrollStates = mutableMapOf<String, Parcelable?>()

    fun setItems(newItems: List<HomeItemModel>?) {
        // A null or empty list is ignored, so the rows already shown stay on screen; this method
        // cannot clear the feed.
        if (newItems.isNullOrEmpty()) return

        items.clear()
        items.addAll(newItems)
        // The whole list changes at once, so every row is rebound rather than diffed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // The string is matched exactly. "banner" maps to SECTION, while "108" maps to BANNER. Any
        // other string gives -1, which onCreateViewHolder turns into an UnknownViewHolder. For
        // example, "list" gives 3 and then a PopularSectionViewHolder2.
        return when (items[position].type) {
            "header" -> ItemType.HEADER
            "banner" -> ItemType.SECTION
            "top-cat" -> ItemType.TOP_CAT
            "list" -> ItemType.LIST
            "column" -> ItemType.COLUMN
            "collection" -> ItemType.COLLECTION
            "collection_float" -> ItemType.COLLECTION_FLOAT
            "top-user" -> ItemType.TOP_USER
            "search" -> ItemType.SEARCH_BOX
            "108" -> ItemType.BANNER
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The search box holder also receives its own view type code, 6.
        return when (viewType) {
            ItemType.HEADER -> HeaderViewHolder.create(clickListener, parent)
            ItemType.SECTION -> SectionViewHolder.create(parent, glideRequests, clickListener)
            ItemType.TOP_CAT -> TypesViewHolder.create(parent, clickListener)
            ItemType.LIST -> PopularSectionViewHolder2.create(parent, glideRequests, clickListener)
            ItemType.COLLECTION -> {
                PopularSectionViewHolder.create(parent, glideRequests, clickListener)
            }

            ItemType.COLUMN -> ModItemSectionViewHolder.create(parent, glideRequests, clickListener)
            ItemType.TOP_USER -> UserSectionViewHolder.create(parent, glideRequests, clickListener)
            ItemType.SEARCH_BOX -> SearchBoxViewHolder.create(parent, clickListener, ItemType.SEARCH_BOX)
            ItemType.COLLECTION_FLOAT -> {
                CollectionFloatViewHolder.create(parent, glideRequests, clickListener)
            }

            ItemType.BANNER -> {
                PromotionBannerViewHolder.create(parent, glideRequests)
            }

            else -> UnknownViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is chosen by holder class, not by view type. Holders that are not listed here,
        // such as TypesViewHolder and UnknownViewHolder, get no bind call.
        when {
            holder is PopularSectionViewHolder2 -> bindList(holder, position)
            holder is SectionViewHolder -> bindBanner(holder, position)
            holder is HeaderViewHolder -> bindHeader(holder, position)
            holder is PopularSectionViewHolder -> bindCollection(holder, position)
            holder is UserSectionViewHolder -> bindTopUser(holder, position)
            holder is PromotionBannerViewHolder -> holder.bind()
            // The search hint is read from resources on each bind.
            holder is SearchBoxViewHolder -> holder.bind(holder.itemView.context.getString(R.string.hint_search))
            holder is ModItemSectionViewHolder -> bindColumn(holder, position)
            holder is CollectionFloatViewHolder -> holder.bind(items[position])
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        // The holder's layout position is passed through the PositionMapper before it is used as
        // an index into items. A null result means there is no position to save under, so only the
        // image cleanup runs.
        val pos = adapterCallback.mapPosition(holder.layoutPosition)
        if (pos != null) {
            saveScrollState(holder, pos.toInt())
        }

        // This runs after the scroll state is saved, so any pending image loads into the recycled
        // view are cancelled.
        glideRequests.clear(holder.itemView)
    }

    fun bindHeader(holder: HeaderViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun bindTopUser(holder: UserSectionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Each of the four bind helpers builds the same key as saveScrollState. A row bound at the
     * same position with an equal item gets its earlier scroll state back; otherwise it gets null.
     */
    fun bindList(holder: PopularSectionViewHolder2, position: Int) {
        val type = items[position]
        val key = getStateKey(position)
        holder.bind(type, scrollStates[key])
    }

    fun bindCollection(holder: PopularSectionViewHolder, position: Int) {
        val type = items[position]
        val key = getStateKey(position)
        holder.bind(type, scrollStates[key])
    }

    fun bindBanner(holder: SectionViewHolder, position: Int) {
        val banner = items[position]
        val key = getStateKey(position)
        holder.bind(banner, scrollStates[key])
    }

    fun bindColumn(holder: ModItemSectionViewHolder, position: Int) {
        val column = items[position]
        val key = getStateKey(position)
        holder.bind(column, scrollStates[key])
    }

    /**
     * The key joins the item's hashCode and its position. For example, an item with hash 12345 at
     * position 3 gives "12345_3". If the item moves or its hash changes, earlier state is no
     * longer found.
     */
    fun getStateKey(position: Int): String {
        val item = items[position]
        return "${item.hashCode()}_$position"
    }

    fun saveScrollState(holder: RecyclerView.ViewHolder, position: Int) {
        // The mapped position may fall outside the current list, so out-of-range values are
        // dropped before items is indexed.
        if (position < 0 || position >= items.size) return

        // Only rows whose layout has a nested list (recycler_view_section or recycler_view) have
        // scroll state; other rows are skipped.
        val recycler = holder.itemView.findViewById(R.id.recycler_view_section)
            ?: holder.itemView.findViewById<RecyclerView>(R.id.recycler_view) ?: return
        val key = getStateKey(position)

        // If the nested list has no layout manager, null is stored under the key.
        scrollStates[key] = recycler.layoutManager?.onSaveInstanceState()
    }

    /**
     * Adapter-local view type codes. They must stay distinct, because onCreateViewHolder takes the
     * first branch that matches. BANNER's 108 sits apart from the small sequential codes.
     */
    private object ItemType {

        const val HEADER = 0
        const val BANNER = 108
        const val SECTION = 1
        const val TOP_CAT = 2
        const val LIST = 3
        const val COLLECTION = 4
        const val COLLECTION_FLOAT = 8
        const val TOP_USER = 5
        const val SEARCH_BOX = 6
        const val COLUMN = 7
    }
}
