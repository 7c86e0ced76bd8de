package app.ui

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.i_2
import androidx.recyclerview.widget.j_2
import androidx.recyclerview.widget.m_2

class CenterSnapHelper : j_2() {

    private var orientationHelper: m_2? = null
    private var context: Context? = null
    private var scroller: Scroller? = null
    private var flingLimit: Int = 0

    override fun b(view: RecyclerView?) {
        // The context and scroller are kept only while a non-null view is set, and are cleared
        // before super receives null.
        if (view != null) {
            context = view.context
            scroller =
                    Scroller(view.context, DecelerateInterpolator())
        } else {
            scroller = null
            context = null
        }
        super.b(view)
    }

    override fun c(layoutManager: RecyclerView.p_2, targetView: View): IntArray? {
        val out = IntArray(2)
        // Only index 0 is filled, so the second distance is always 0.
        out[0] = distanceToStart(targetView, getOrientationHelper(layoutManager))
        return out
    }

    override fun d(velocityX: Int, velocityY: Int): IntArray? {
        val out = IntArray(2)
        // Returns {0, 0} until getOrientationHelper has created the helper.
        val m = orientationHelper ?: return out
        if (flingLimit == 0) {
            // Computed once and then cached, so later size changes are not picked up. For example,
            // m.i() = 1080 and m.m() = 0 give a limit of 540, and the fling result is clamped to
            // the range -540 to 540.
            flingLimit = (m.i() - m.m()) / 2
        }
        scroller?.fling(0, 0, velocityX, velocityY, -flingLimit, flingLimit, 0, 0)
        val flingVector = scroller?.finalX ?: 0
        out[0] = flingVector
        out[1] = scroller?.finalY ?: 0
        return out
    }

    override fun e(layoutManager: RecyclerView.p_2): RecyclerView.a0_2? {
        if (layoutManager !is RecyclerView.a0_2.b_2) {
            return super.e(layoutManager)
        }
        // With no context stored, no scroller is created and null is returned.
        val ctx = context ?: return null
        return CenterSmoothScroller(
            ctx,
            this,
            layoutManager
        )
    }

    override fun h(layoutManager: RecyclerView.p_2?): View? {
        return findClosestChild(layoutManager, getOrientationHelper(layoutManager))
    }

    private fun distanceToStart(targetView: View, helper: m_2): Int {
        return helper.g(targetView) - helper.m()
    }

    private fun findClosestChild(
        manager: RecyclerView.p_2?,
        helper: m_2
    ): View? {
        if (manager == null) return null
        val childContstanCount = manager.O()
        if (childContstanCount == 0) return null
        var closest: View? = null
        var distance = Integer.MAX_VALUE
        val referenceChild = helper.m()
        for (i in 0 until childContstanCount) {
            val child = manager.N(i)
            val distanceFromTarget = Math.abs(helper.g(child) - referenceChild)
            // The strict comparison means that on a tie the earlier child wins.
            if (distanceFromTarget < distance) {
                distance = distanceFromTarget
                closest = child
            }
        }
        return closest
    }

    private fun getOrientationHelper(manager: RecyclerView.p_2?): m_2 {
        if (orientationHelper == null) {
            // Created from the first manager passed in and then reused for every later manager.
            orientationHelper = m_2.a(manager)
        }
        return orientationHelper!!
    }

    private class CenterSmoothScroller(
        context: Context,
        private val snapHelper: CenterSnapHelper,
        private val layoutManager: RecyclerView.p_2
    ) :  i_2(context) {
        public override fun v(displayMetrics: DisplayMetrics): Float {
            // Scroll speed per pixel, scaled by screen density
            return 100f / displayMetrics.densityDpi
        }

        public override fun o(
            targetView: View,
            state: RecyclerView.b0_2,
            action: RecyclerView.a0_2.a_2
        ) {
            val snapDistances = snapHelper.c(layoutManager, targetView)
            val dx = snapDistances!![0]
            val dy = snapDistances[1]
            val time = w(Math.abs(dx))
            // The duration is clamped to the range 1 to 1000. For example, a computed 0 becomes 1
            // and 2500 becomes 1000. dy is always 0 because c fills only index 0.
            action.d(dx, dy, Math.max(1, Math.min(1000, time)), a_13)
        }
    }
}
