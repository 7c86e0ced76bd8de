package ads

import android.view.View
import ba.b_2

internal class AdContainer(val ad: b_2) {
    val adHandle: ba.b_2
        get() = ad
    var view: View? = null
    var loaded: Boolean = false
    var active: Boolean = false
    /**
     * Drops the view and resets both flags before destroying the wrapped ad.
     */
    fun destroy() {
        view = null
        loaded = false
        active = false
        ad.destroy()
    }
}
