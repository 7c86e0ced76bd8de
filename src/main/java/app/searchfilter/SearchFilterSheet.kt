/*
 * Bottom sheet that lists an "All" row plus one row per category from CategoryRepository, and
 * marks the selected row by showing its separate selected icon. Rows are inflated and added in
 * onViewCreated. A click on a row goes through onClick to selectCategory, which stores the id in
 * selectedCategory and updates the selected icon on every child of the categories container by
 * comparing each child's tag. The close button dismisses the sheet, and the submit button calls
 * the FilterListener passed to create(). That listener is cleared in onDestroy.
 */
package app.searchfilter

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseBottomSheet
import app.callbacks.FilterListener
import app.contextutil.ViewUtils
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.R

class SearchFilterSheet : BaseBottomSheet(), View.OnClickListener {

    /**
     * Set by create() and nulled in onDestroy, so the sheet keeps no listener reference after it
     * is destroyed.
     */
    var filterListener: FilterListener? = null
    /**
     * Id of the current category. The "All" row is tagged 0, so with this default that row starts
     * out selected.
     */
    var selectedCategory = 0

    companion object {
        /**
         * Builds a sheet that already has the listener attached.
         */
        fun create(listener: FilterListener): SearchFilterSheet {
            val sheet = SearchFilterSheet()
            sheet.filterListener = listener
            return sheet
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rows are added each time the view is created. Their initial selection marks come from
        // selectedCategory inside addCategoryViews.
        addCategoryViews()
        setupViews()
        requireView().findViewById<RelativeLayout>(ViewIds.btn_close).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(ViewIds.btn_submit).setOnClickListener(this)
    }

    fun addCategoryViews() {
        // Inflated with a null parent, so layout params in the item's XML root are not applied;
        // addView later gives the row default LinearLayout params.
        LayoutInflater.from(requireContext()).inflate(R.layout.view_search_filter_item, null).let {
            it.findViewById<ImageView>(ViewIds.image_view_icon).setImageResource(R.drawable.ic_plus)
            it.findViewById<ImageView>(ViewIds.image_view_icon)
                .setColorFilter(ContextCompat.getColor(requireContext(), R.color.text_dark_80), PorterDuff.Mode.MULTIPLY)
            it.findViewById<TextView>(ViewIds.text_view_name).text = "All"
            // Tag 0 marks the "All" row. onClick and selectCategory read tags as category ids.
            it.tag = 0
            it.setOnClickListener(this)
            setItemSelected(it, selectedCategory == 0)
            requireView().findViewById<LinearLayout>(ViewIds.layout_categories).addView(it)
        }
        CategoryRepository.getInstance().categories.let { list ->
            for (category in list) {
                LayoutInflater.from(requireContext()).inflate(R.layout.view_search_filter_item, null).let {
                    it.findViewById<ImageView>(ViewIds.image_view_icon).setImageResource(category.icon)
                    it.findViewById<ImageView>(ViewIds.image_view_icon)
                        .setColorFilter(ContextCompat.getColor(requireContext(), category.color), PorterDuff.Mode.MULTIPLY)
                    it.findViewById<TextView>(ViewIds.text_view_name).text = category.name
                    // The tag holds the category id. selectCategory compares it with ==, which
                    // calls equals on the boxed Int.
                    it.tag = category.id
                    setItemSelected(it, category.id == selectedCategory)

                    requireView().findViewById<LinearLayout>(ViewIds.layout_categories).addView(it)
                    it.findViewById<RelativeLayout>(ViewIds.layout_item).setOnClickListener(this)
                }
            }
        }
    }

    fun selectCategory(id: Int) {
        selectedCategory = id
        requireView().findViewById<LinearLayout>(ViewIds.layout_categories).children.forEach {
            // Example: selecting id 3 shows the icon on the row tagged 3 and hides it on every
            // other row, including the "All" row tagged 0.
            setItemSelected(it, it.tag == id)
        }
    }

    fun setItemSelected(view: View, selected: Boolean) {
        if (selected) {
            ViewUtils.show(view.findViewById<ImageView>(ViewIds.image_view_icon_selected))
        } else {
            ViewUtils.hide(view.findViewById<ImageView>(ViewIds.image_view_icon_selected))
        }

    }

    fun submitSelection() {
        filterListener?.onSubmit(1)
    }

    override fun onDestroy() {
        filterListener = null
        super.onDestroy()
    }

    fun dismissSheet() {
        dismiss()
    }

    override fun getLayoutResId(): Int {
        return R.layout.bottom_sheet_search_filter
    }

    fun setupViews() {

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_close -> dismissSheet()
            R.id.btn_submit -> submitSelection()
            else -> {
                // Any view that is neither button ends up here. Its tag is used only when it is an
                // Int; otherwise the click is ignored.
                val category = v?.tag
                if (category is Int) {
                    selectCategory(category)
                }
            }
        }
    }
}
