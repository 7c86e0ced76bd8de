/*
 * Grid layout manager that makes each child narrower than the list, so the next item peeks in from
 * the side.
 */
package com.cytetra.mcpe.craftmaster.common.view.list

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridCarouselLayoutManager(
    context: Context,
    spanCount: Int,
    orientation: Int,
    reverseLayout: Boolean
) :
    GridLayoutManager(
        context,
        spanCount,
        orientation,
        reverseLayout
    ) {

    // Each item is sized to 89% of the layout's width
    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
        // RecyclerView checks each child's params here. Example: a width of 1080 px gives (1080 ×
        // 0.89).toInt() = 961 px. Before the manager is measured, width is 0, which gives items a
        // width of 0.
        lp?.width = (width * 0.89).toInt()
        return super.checkLayoutParams(lp)
    }

}
