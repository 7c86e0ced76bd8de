/*
 * Shows a bottom sheet listing every category from CategoryRepository plus a trailing Other entry,
 * and reports the tapped category to the listener set by newInstance. setupViews inflates one row
 * per category, tints each row's icon with that category's color, and wires the close button to
 * dismiss. Selecting a category does not dismiss the sheet; the listener decides what happens
 * next.
 */
package app.picker

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseBottomSheet
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.R
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel

class CategoryPickerSheet : BaseBottomSheet() {

    companion object {
        fun newInstance(listener: ItemClickListener): CategoryPickerSheet {
            val bottomSheet = CategoryPickerSheet()
            bottomSheet.listener = listener
            return bottomSheet
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.bottom_sheet_category_picker
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        (findCachedView(ViewIds.layoutExpandable) as LinearLayout).removeAllViews()

        // Populate categories
        val categories = ArrayList<CategoryModel>()
        // Copying into a fresh list keeps the added Other entry out of the repository's own list.
        // getInstance must not return null here.
        val repository = CategoryRepository.getInstance()!!
        categories.addAll(repository.categories)
        // Other is always last, with id 0, the accept icon and the dark text color.
        categories.add(CategoryModel(0, "Other", R.drawable.ic_accept, R.color.text_dark))

        for (model in categories) {
            // Each row is inflated without a parent and appended to layoutExpandable. That
            // container was emptied first, so a second setupViews call does not duplicate rows.
            val item = LayoutInflater.from(getContext()).inflate(R.layout.view_picker_item, null)
            (item.findViewById(ViewIds.image_view_icon) as ImageView).setImageResource(model.icon)
            (item.findViewById(ViewIds.image_view_icon) as ImageView).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    model.color
                ), PorterDuff.Mode.MULTIPLY
            )
            (item.findViewById(ViewIds.text_view_title) as TextView).text = model.name
            (findCachedView(ViewIds.layoutExpandable) as LinearLayout).addView(item)
            (item.findViewById(ViewIds.layout_container) as LinearLayout).setOnClickListener {
                onCategoryClicked(
                    model
                )
            }
        }

        (findCachedView(ViewIds.image_view_close) as ImageView).setOnClickListener { onCloseClicked() }
    }

    private fun onCategoryClicked(category: CategoryModel) {
        if (listener != null) {
            // Only the item argument is passed; the other ItemClickListener parameters take their
            // defaults.
            listener!!.onItemClick(item = category)
        }
    }

    private fun onCloseClicked() {
        dismiss()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            // Returns null without caching when the view has not been created yet.
            view?.findViewById<View>(id) ?: return null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
