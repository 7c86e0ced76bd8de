/*
 * Shows a horizontal, center-snapping list of related skins in a detail row, backed by a
 * SkinItemAdapter set up once in init. bindItems hands new items to the adapter only when they
 * differ from the current ones, shows a progress bar while the list is empty and can restore the
 * list's saved layout state.
 */
package app.lorrozo

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SkinItemAdapter
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.ui.CenterSnapHelper
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import kotlinx.android.synthetic.main.view_holder_mod_detail_related_section.view.*

class RelatedSectionHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {
    // Lazy, but first read in init, so the adapter exists as soon as the holder is built.
    private val adapter by lazy { SkinItemAdapter(glideRequests, onItemClickListener, 6) }

    init {
        val snapHelper = CenterSnapHelper()
        snapHelper.attachToRecyclerView(itemView.relatedList)
        itemView.relatedList.layoutManager =
            LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        itemView.relatedList.adapter = adapter
    }

    fun bindItems(_items: List<SkinItemModel>, parcelable: Parcelable?) {
        // Compares by list equality, so rebinding an equal list skips the adapter update.
        if (adapter.items != _items) {
            adapter.updateItems(_items, false, false)
        }
        // An empty list is treated as still loading and shows the progress bar.
        if (adapter.items.isEmpty()) {
            itemView.progress_bar.show()
        } else {
            itemView.progress_bar.hide()
        }

        // Restores the layout manager's saved state, such as scroll position, after the items are
        // in place; a null state keeps the current position.
        parcelable?.let {
            itemView.relatedList.layoutManager?.onRestoreInstanceState(it)
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): RelatedSectionHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_mod_detail_related_section, parent, false)
            return RelatedSectionHolder(view, glideRequests, onItemClickListener)
        }
    }
}
