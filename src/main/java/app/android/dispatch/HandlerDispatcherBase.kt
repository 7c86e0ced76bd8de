/*
 * Sealed dispatcher base that settles the two inherited versions of m by taking u0_2's.
 */
package app.android.dispatch

import fj.d1_2
import fj.j2_2
import fj.u0_2
import mi.g_2

sealed class HandlerDispatcherBase : j2_2(), u0_2 {
    override fun m(timeMillis: Long, block: Runnable, context: g_2): d1_2 =
        super<u0_2>.m(timeMillis, block, context)
}
