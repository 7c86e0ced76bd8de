/*
 * Shows a collection's items in an inner list fed by ModItemAdapter, under a title that carries
 * the item count. It also shows an empty-state text and an open-all button. The add button appears
 * only for the collection's creator. The holder is the click listener for both buttons and
 * forwards code 6 with the tapped view's id.
 */
package app.collection.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import app.talmetro.ModItemAdapter
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.repository.CategoryRepository
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import java.util.Locale

class ItemsViewHolder(parent: View, private val glideRequests: GlideRequests, private val onItemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(parent), View.OnClickListener {

    companion object Factory {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): ItemsViewHolder {
            val convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_collection_detail_items, parent, false)
            return ItemsViewHolder(convertView, glideRequests, onItemClickListener)
        }
    }

    /**
     * Created on first access in bindCollection.
     */
    val itemsAdapter by lazy {
        ModItemAdapter(glideRequests,onItemClickListener)
    }

    init {
        // Both buttons share this holder's onClick, so only their view ids separate them for the
        // receiver.
        itemView.findViewById<LinearLayout>(ViewIds.btn_add).setOnClickListener(this)
        itemView.findViewById<LinearLayout>(ViewIds.btn_open_all_item).setOnClickListener(this)

        // The default LinearLayoutManager lays rows out vertically.
        val linearLayoutManager = LinearLayoutManager(itemView.context)
        itemView.findViewById<RecyclerView>(ViewIds.item_list).layoutManager = linearLayoutManager
    }

    /**
     * A null view forwards a null id.
     */
    override fun onClick(v: View?) {
        onItemClickListener.onItemClick(6, v?.id)
    }

    fun bindCollection(collection: TalmeTroModel) {
        // Assigned once, so later binds only swap the data.
        if (itemView.findViewById<RecyclerView>(ViewIds.item_list).adapter != itemsAdapter) {
            itemView.findViewById<RecyclerView>(ViewIds.item_list).adapter = itemsAdapter
        }

        // Setting items comes before the empty check below, so that check reads the new list.
        itemsAdapter.setItems(collection.items)

        // The label is followed by the count, so 3 items give "<label> (3)" and a null list gives
        // "(0)". The count is formatted in the default locale.
        itemView.findViewById<TextView>(ViewIds.text_view_items_title).text = String.format(
            Locale.getDefault(), "${itemView.context.getString(
                R.string.label_collection_item)} (%d)", collection.items?.size ?: 0
        )

        // if list condition is true hide recycler view
        if (itemsAdapter.items.isNullOrEmpty()) {
            // An empty or null list hides both the inner list and the open-all button.
            itemView.findViewById<TextView>(ViewIds.text_view_empty).show()
            itemView.findViewById<LinearLayout>(ViewIds.btn_open_all_item).hide()
            itemView.findViewById<RecyclerView>(ViewIds.item_list).hide()
        } else {
            itemView.findViewById<TextView>(ViewIds.text_view_empty).hide()
            itemView.findViewById<LinearLayout>(ViewIds.btn_open_all_item).show()
            itemView.findViewById<RecyclerView>(ViewIds.item_list).show()
        }

        // if is created by user then show add button
        if (collection.createdBy?.id != (CategoryRepository.getInstance()?.user?.id)) {
            // Same ownership test as the description row: ids that differ (including a missing
            // user) hide the button, and equal ids, both null included, show it.
            itemView.findViewById<LinearLayout>(ViewIds.btn_add).hide()
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.btn_add).show()
        }
    }
}
