/*
 * Resolves ad unit ids per format, preferring AppConfig.adInfo and falling back to string
 * resources through MCApplication.instance. A getter returns null when neither source gives a
 * value.
 */
package ads

import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R
import app.config.AppConfig

object AdUnitIds {

    fun getInterstitial(): String? {
        return AppConfig.adInfo?.interstitial
            ?: MCApplication.instance?.getString(R.string.ads_interstitial)
    }

    /**
     * Has no resource fallback, so it is null whenever adInfo or its field is null.
     */
    fun getInterstitialHighValue(): String? {
        return AppConfig.adInfo?.interstitialHighValue
    }

    fun getNative(): String? {
        return AppConfig.adInfo?.native
            ?: MCApplication.instance?.getString(R.string.ads_native)
    }

    fun getOpen(): String? {
        return AppConfig.adInfo?.open
            ?: MCApplication.instance?.getString(R.string.ads_open)
    }

    fun getRewarded(): String? {
        return AppConfig.adInfo?.rewarded
            ?: MCApplication.instance?.getString(R.string.ads_rewarded)
    }
}
