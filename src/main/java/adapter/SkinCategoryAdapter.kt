/*
 * Lists the fixed selectable categories in their given order and hands each row both its category
 * and the current selection, so the holder decides how to mark it; selectCategory stores a new
 * choice and rebinds every row.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.skin.ui.SkinCategories
import app.skin.ui.SkinCategory
import wellanix.SkinTypeViewHolder

/**
 * The skin editor's part tabs: one row per selectable category, the selected one in bold.
 */
class SkinCategoryAdapter(
    private val onItemClickListener: ItemClickListener
) : RecyclerView.Adapter<SkinTypeViewHolder>() {

    private val categories = SkinCategories.selectableCategories
    /**
     * Null until the first selectCategory call, and rows are bound with null until then.
     */
    private var selected: SkinCategory? = null

    fun selectCategory(category: SkinCategory) {
        selected = category
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkinTypeViewHolder =
        SkinTypeViewHolder.create(parent, onItemClickListener)

    override fun onBindViewHolder(holder: SkinTypeViewHolder, position: Int) {
        holder.bind(categories[position], selected)
    }
}
