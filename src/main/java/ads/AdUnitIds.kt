package ads

import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R
import config.AppConfig

/**
 * Each id prefers the remote ad config and falls back to the bundled string resource. It is null
 * when both are missing or there is no app context.
 */
object AdUnitIds {

    fun getInterstitial(): String? {
        return AppConfig.instance.getAdInfo()?.interstitial
            ?: MCApplication.getAppContext()?.getString(R.string.ads_interstitial)
    }

    /**
     * No bundled fallback, so this is null whenever the config lacks a high-value id.
     */
    fun getInterstitialHighValue(): String? {
        return AppConfig.instance.getAdInfo()?.interstitialHighValue
    }

    fun getNative(): String? {
        return AppConfig.instance.getAdInfo()?.native
            ?: MCApplication.getAppContext()?.getString(R.string.ads_native)
    }

    fun getOpen(): String? {
        return AppConfig.instance.getAdInfo()?.open
            ?: MCApplication.getAppContext()?.getString(R.string.ads_open)
    }

    fun getRewarded(): String? {
        return AppConfig.instance.getAdInfo()?.rewarded
            ?: MCApplication.getAppContext()?.getString(R.string.ads_rewarded)
    }
}
