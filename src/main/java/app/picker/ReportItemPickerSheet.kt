/*
 * Shows a bottom sheet of report reasons, one row per ReportItemModel, and hands the tapped model
 * to the listener set by newInstance. setupViews empties the options container, builds each row
 * with the same alert icon and tint, and wires the close button to dismiss. Tapping a row does not
 * close the sheet.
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
import com.cytetra.mcpe.craftmaster.repository.model.ReportItemModel
import com.cytetra.mcpe.craftmaster.screen.reportItem.ReportItemActivity

/**
 * reportItems lives only on this instance, not in arguments. Null selects the default list from
 * ReportItemActivity.ReportTypes; a sheet the framework recreates (no-argument constructor) shows
 * that list.
 */
class ReportItemPickerSheet(private val reportItems: List<ReportItemModel>? = null) : BaseBottomSheet() {

    /**
     * The listener is assigned directly on the instance rather than through arguments.
     */
    companion object {
        fun newInstance(
            listener: ItemClickListener,
            reportItems: List<ReportItemModel>? = null
        ): ReportItemPickerSheet {
            val bottomSheet = ReportItemPickerSheet(reportItems)
            bottomSheet.listener = listener
            return bottomSheet
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.bottom_sheet_report_item_picker
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        (findCachedView(ViewIds.layout_options) as LinearLayout).removeAllViews()

        // An empty but non-null list is used as is, which leaves the sheet with no rows.
        val types = reportItems ?: ReportItemActivity.ReportTypes.getReportItems()

        for (type in types) {
            // Rows are inflated without a parent and added in list order, so the sheet shows
            // reasons in the order given.
            val item = LayoutInflater.from(getContext()).inflate(R.layout.view_picker_item, null)
            (item.findViewById(ViewIds.text_view_title) as TextView).text = type.name
            (item.findViewById(ViewIds.image_view_icon) as ImageView).setImageResource(R.drawable.ic_alert)
            (item.findViewById(ViewIds.image_view_icon) as ImageView).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.text_dark_80
                ), PorterDuff.Mode.MULTIPLY
            )
            (findCachedView(ViewIds.layout_options) as LinearLayout).addView(item)
            (item.findViewById(ViewIds.layout_container) as LinearLayout).setOnClickListener {
                // The click closure captures this row's model, so each row reports its own reason.
                onReportItemClicked(type)
            }
        }

        (findCachedView(ViewIds.image_view_close) as ImageView).setOnClickListener { onCloseClicked() }
    }

    private fun onReportItemClicked(type: ReportItemModel) {
        if (listener != null) {
            // Only item is passed; the other parameters keep their defaults.
            listener!!.onItemClick(item = type)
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
            // A lookup made before the view exists returns null and is not cached, so a later call
            // can still find the view.
            view?.findViewById<View>(id) ?: return null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
