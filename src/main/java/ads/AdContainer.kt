package ads

import android.view.View
import com.google.android.gms.ads.nativead.NativeAd

class AdHolder(val ad: NativeAd) {
    val adHandle: NativeAd
        get() = ad
    var view: View? = null
    var loaded: Boolean = false
    var active: Boolean = false
    /** Set once the first impression of this ad is logged. */
    var impressionLogged: Boolean = false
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
