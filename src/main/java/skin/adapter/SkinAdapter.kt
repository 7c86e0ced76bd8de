/*
 * Turns each SkinFeaturedItemModel in items into a section row. Its type string picks a view type,
 * onCreateViewHolder maps that view type to a holder, and onBindViewHolder dispatches on the
 * holder's class. List and Cards rows get a nested scroll state from parcelableStates.
 * onViewRecycled fills that map by mapping the holder's position through adapterCallback, then
 * clears the holder's Glide requests.
 */
package skin.adapter

import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SkinFeaturedDiffCallback
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import app.callbacks.PositionMapper
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.holders.SearchBoxViewHolder
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel

class SkinAdapter(
    val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener,
    private val adapterCallback: PositionMapper,
) : BaseListAdapter() {

    /**
     * Ordinals, not the constructor values, serve as view types and as the sectionType for nested
     * adapters, so reordering entries changes those numbers; for example, CARDS is 2 because it is
     * third.
     */
    enum class SkinSectionType(value: Int) {
        HEADER(0),
        LIST(1),
        CARDS(2),
        TAG_LIST(3),
        ACTIONS(4),
        CREATE_NEW_SKIN(5),

    }

    override fun createDiffCallback(_items: List<Any>): DiffUtil.Callback {
        // Old list first, new list second: items is the current content and _items the incoming
        // one.
        val callback = SkinFeaturedDiffCallback(items, _items)
        return callback
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item is SkinFeaturedItemModel) {
            // HEADER, ACTIONS and CREATE_NEW_SKIN match their upper-case enum names, while the
            // other three match lower-case strings. Any other type gives 100, which no branch of
            // onCreateViewHolder handles, so it goes to the base adapter.
            return when (item.type) {
                SkinSectionType.HEADER.name -> SkinSectionType.HEADER.ordinal
                SkinSectionType.ACTIONS.name -> SkinSectionType.ACTIONS.ordinal
                SkinSectionType.CREATE_NEW_SKIN.name -> SkinSectionType.CREATE_NEW_SKIN.ordinal
                "cards" -> SkinSectionType.CARDS.ordinal
                "tag_list" -> SkinSectionType.TAG_LIST.ordinal
                "list" -> SkinSectionType.LIST.ordinal
                else -> 100
            }
        }
        return super.getItemViewType(position)
    }


    private val parcelableStates = mutableMapOf<String, Parcelable?>()


    /**
     * The key joins the item's hash and its index; for example, hash 42 at index 3 gives "42_3". A
     * saved state is therefore found again only when an item with the same hash returns to the
     * same position.
     */
    fun getStateKey(index: Int) = "${items[index].hashCode()}_${index}"

    // Remembers the nested list's scroll position so it can be restored on rebind
    fun saveScrollState(holder: RecyclerView.ViewHolder, index: Int) {
        if (index < 0 || index >= items.size) return
        // Holders without a RecyclerView with id recycler_view_items save nothing.
        holder.itemView.findViewById<RecyclerView>(R.id.recycler_view_items)?.let {
            val key = getStateKey(index)
            // Overwrites any earlier state under the same key; a nested list with no layout
            // manager stores null.
            parcelableStates[key] = it.layoutManager?.onSaveInstanceState()
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            // Unlike the branches below, this casts without an is check, so a header holder must
            // be bound to a SkinFeaturedItemModel.
            holder.bind(items[position] as SkinFeaturedItemModel)
        } else if (holder is SearchBoxViewHolder) {
            val hint = holder.itemView.context.getString(R.string.hint_search_skin)
            holder.bind(hint)
        } else if (holder is ListViewHolder) {
            val item = items[position]
            if (item !is SkinFeaturedItemModel) return
            // A key with no saved entry yields null, and that null is passed on to bind as the
            // state.
            holder.bind(item, parcelableStates[getStateKey(index = position)])
        } else if (holder is CardsViewHolder) {
            val item = items[position]
            if (item !is SkinFeaturedItemModel) return
            holder.bind(item, parcelableStates[getStateKey(index = position)])
        } else if (holder is CategorySectionViewHolder) {
            val item = items[position]
            if (item !is SkinFeaturedItemModel) return
            holder.bindCategories(item)
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SkinSectionType.HEADER.ordinal -> HeaderViewHolder.create(parent)
            SkinSectionType.ACTIONS.ordinal -> {
                SearchBoxViewHolder.create(
                    parent, onItemClickListener, SkinSectionType.ACTIONS
                )
            }

            SkinSectionType.LIST.ordinal -> ListViewHolder.create(
                parent, glideRequests, onItemClickListener
            )

            SkinSectionType.CARDS.ordinal -> CardsViewHolder.create(
                parent, glideRequests, onItemClickListener
            )

            SkinSectionType.TAG_LIST.ordinal -> CategorySectionViewHolder.create(
                parent, glideRequests = glideRequests, onItemClickListener = onItemClickListener
            )

            SkinSectionType.CREATE_NEW_SKIN.ordinal -> CreateNewSkinViewHolder.create(parent, glideRequests, onItemClickListener)

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Uses the mapped index because state keys are built from indexes into items; a null
        // mapping skips saving, but the Glide clear below still runs.
        adapterCallback.mapPosition(holder.layoutPosition)?.let {
            saveScrollState(holder, it)
        }
        glideRequests.clear(holder.itemView)
    }


}
