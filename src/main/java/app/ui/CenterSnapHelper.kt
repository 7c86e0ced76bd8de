/*
 * Snaps a horizontal RecyclerView so that the child whose start edge is nearest the padded start
 * comes to rest exactly there. findSnapView picks that child and calculateDistanceToFinalSnap
 * turns it into an x offset. calculateScrollDistance limits a fling to half the padded width by
 * running a Scroller. createScroller returns a CenterSmoothScroller that asks
 * calculateDistanceToFinalSnap for the offset again when the target appears. The helper caches
 * orientationHelper and flingLimit across calls, and it reads context and scroller that
 * attachToRecyclerView sets.
 */
package app.ui

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper

class CenterSnapHelper : LinearSnapHelper() {

    /**
     * Created lazily by getOrientationHelper and always horizontal; attachToRecyclerView does not
     * clear it.
     */
    private var orientationHelper: OrientationHelper? = null
    private var context: Context? = null
    /**
     * Used only to compute where a fling would end, never to animate a view.
     */
    private var scroller: Scroller? = null
    /**
     * Zero means the limit has not been computed yet.
     */
    private var flingLimit: Int = 0

    /**
     * createScroller needs the stored context, so after detaching with null it returns null.
     */
    override fun attachToRecyclerView(view: RecyclerView?) {
        if (view != null) {
            context = view.context
            scroller =
                    Scroller(view.context, DecelerateInterpolator())
        } else {
            scroller = null
            context = null
        }
        super.attachToRecyclerView(view)
    }

    /**
     * Only index 0 is set. A decorated start of 300 with startAfterPadding 16 gives [284, 0].
     */
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val out = IntArray(2)
        out[0] = distanceToStart(targetView, getOrientationHelper(layoutManager))
        return out
    }

    override fun calculateScrollDistance(velocityX: Int, velocityY: Int): IntArray? {
        val out = IntArray(2)
        // Until findSnapView or calculateDistanceToFinalSnap has created the helper, a fling
        // yields [0, 0].
        val m = orientationHelper ?: return out
        if (flingLimit == 0) {
            // Computed once and then cached, so later size changes are not picked up. For example,
            // m.endAfterPadding = 1080 and m.startAfterPadding = 0 give a limit of 540, and the fling result is clamped to
            // the range -540 to 540.
            flingLimit = (m.endAfterPadding - m.startAfterPadding) / 2
        }
        // The Y bounds of 0 to 0 pin finalY to 0, so only horizontal distance comes out.
        scroller?.fling(0, 0, velocityX, velocityY, -flingLimit, flingLimit, 0, 0)
        val flingVector = scroller?.finalX ?: 0
        out[0] = flingVector
        out[1] = scroller?.finalY ?: 0
        return out
    }

    /**
     * Layout managers that cannot give scroll vectors fall back to the default scroller.
     */
    override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
        if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            return super.createScroller(layoutManager)
        }
        val ctx = context ?: return null
        return CenterSmoothScroller(
            ctx,
            this,
            layoutManager
        )
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        return findClosestChild(layoutManager, getOrientationHelper(layoutManager))
    }

    private fun distanceToStart(targetView: View, helper: OrientationHelper): Int {
        return helper.getDecoratedStart(targetView) - helper.startAfterPadding
    }

    /**
     * A linear scan by absolute start offset. The strict comparison keeps the earliest child on
     * ties, so offsets of -50 and 50 pick the first.
     */
    private fun findClosestChild(
        manager: RecyclerView.LayoutManager?,
        helper: OrientationHelper
    ): View? {
        if (manager == null) return null
        val childContstanCount = manager.childCount
        if (childContstanCount == 0) return null
        var closest: View? = null
        var distance = Integer.MAX_VALUE
        val referenceChild = helper.startAfterPadding
        for (i in 0 until childContstanCount) {
            val child = manager.getChildAt(i)
            val distanceFromTarget = Math.abs(helper.getDecoratedStart(child) - referenceChild)
            if (distanceFromTarget < distance) {
                distance = distanceFromTarget
                closest = child
            }
        }
        return closest
    }

    /**
     * The first layout manager passed in is bound for good, and later calls reuse that helper.
     */
    private fun getOrientationHelper(manager: RecyclerView.LayoutManager?): OrientationHelper {
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createHorizontalHelper(manager)
        }
        return orientationHelper!!
    }

    private class CenterSmoothScroller(
        context: Context,
        private val snapHelper: CenterSnapHelper,
        private val layoutManager: RecyclerView.LayoutManager
    ) :  LinearSmoothScroller(context) {
        /**
         * With densityDpi 420 this gives about 0.238 ms per pixel, which is 100 ms per inch.
         */
        public override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Scroll speed per pixel, scaled by screen density
            return 100f / displayMetrics.densityDpi
        }

        /**
         * Rather than the default positioning, the snap offset decides where the target ends up.
         */
        public override fun onTargetFound(
            targetView: View,
            state: RecyclerView.State,
            action: RecyclerView.SmoothScroller.Action
        ) {
            val snapDistances = snapHelper.calculateDistanceToFinalSnap(layoutManager, targetView)
            val dx = snapDistances!![0]
            val dy = snapDistances[1]
            val time = calculateTimeForDeceleration(Math.abs(dx))
            // The duration is clamped to the range 1 to 1000. For example, a computed 0 becomes 1
            // and 2500 becomes 1000. dy is always 0 because calculateDistanceToFinalSnap fills only index 0.
            action.update(dx, dy, Math.max(1, Math.min(1000, time)), mDecelerateInterpolator)
        }
    }
}
