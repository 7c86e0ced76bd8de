/*
 * Shows a bottom sheet with three fixed sort choices and reports the chosen sort key string to the
 * listener set by newInstance. setupViews clears the options container, wires the close button to
 * dismiss, then adds each choice through addSortOption. addSortOption builds a row with the sort
 * icon and a click handler bound to that choice's key.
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

class SortPickerSheet : BaseBottomSheet() {

    companion object {
        fun newInstance(listener: ItemClickListener): SortPickerSheet {
            val bottomSheet = SortPickerSheet()
            bottomSheet.listener = listener
            return bottomSheet
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.bottom_sheet_sort_picker
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        (findCachedView(ViewIds.layout_options) as LinearLayout).removeAllViews()
        (findCachedView(ViewIds.image_view_close) as ImageView).setOnClickListener { onCloseClicked() }

        // Hardcoded sort options
        addSortOption(getString(R.string.sort_by_newest), "newest")
        // These keys are the ones TopSortMapper understands: top-like becomes most_liked, top-down
        // becomes most_downloaded, and newest falls through to its default, newest.
        addSortOption(getString(R.string.sort_by_top_like), "top-like")
        addSortOption(getString(R.string.sort_by_top_download), "top-down")
    }

    /**
     * Must run after the view exists, since rows are appended to the container found through
     * findCachedView. Rows appear in the order of the calls.
     */
    fun addSortOption(name: String, sortValue: String) {
        val item = LayoutInflater.from(getContext()).inflate(R.layout.view_picker_item, null)
        (item.findViewById(ViewIds.text_view_title) as TextView).text = name
        (item.findViewById(ViewIds.image_view_icon) as ImageView).setImageResource(R.drawable.ic_sort)
        (item.findViewById(ViewIds.image_view_icon) as ImageView).setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                R.color.text_dark_80
            ), PorterDuff.Mode.MULTIPLY
        )
        (findCachedView(ViewIds.layout_options) as LinearLayout).addView(item)
        (item.findViewById(ViewIds.layout_container) as LinearLayout).setOnClickListener {
            onSortOptionClicked(sortValue)
        }
    }

    private fun onSortOptionClicked(sortValue: String) {
        if (listener != null) {
            // The listener receives the raw key, for example top-down, not the label shown to the
            // user.
            listener!!.onItemClick(item = sortValue)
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
            // Returns null without caching until the view has been created.
            view?.findViewById<View>(id) ?: return null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
