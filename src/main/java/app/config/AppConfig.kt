package app.config

import com.cytetra.mcpe.craftmaster.repository.model.AdInfoModel
import com.cytetra.mcpe.craftmaster.repository.model.AppReviewAlertInfo
import com.cytetra.mcpe.craftmaster.repository.model.InAppModel
import com.cytetra.mcpe.craftmaster.repository.model.PremiumInfoModel
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl
import com.google.gson.Gson
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Settings read from Firebase Remote Config; the in-app defaults are res/xml/remote_config_defaults.xml.
 */
object AppConfig {

    private val config: FirebaseRemoteConfig
        get() = FirebaseRemoteConfig.getInstance()

    /** The server address without a trailing slash, e.g. "http://127.0.0.1:8080". */
    fun baseUrl(): String = config.getString("base_url").trimEnd('/')

    /** Where downloadable files are served from; the server itself unless set. */
    fun basePath(): String = config.getString("base_path").trimEnd('/').ifBlank { baseUrl() }

    fun defaultImageUrl(): String = config.getString("default_image_url").toImageUrl().orEmpty()

    /** The Dynamic Links domain of shared links; blank gives the fixed fallback of the sharers. */
    fun dynamicLinkDomain(): String = config.getString("dynamic_link_domain")

    /** The page a shared item link points at (the item's id and uuid are added as query). */
    fun shareBaseUrl(): String = config.getString("share_base_url")

    /** iOS parameters of shared links; a blank bundle id leaves them out. */
    fun iosBundleId(): String = config.getString("ios_bundle_id")

    fun iosAppStoreId(): String = config.getString("ios_app_store_id")

    fun iosMinimumVersion(): String = config.getString("ios_minimum_version")

    /** The skin editor is offered (the "Create New Skin" tile of the skins tab). */
    fun isEnabled(): Boolean = config.getBoolean("skin_editor_enabled")

    /** A downloaded skin can be opened in the skin editor from its detail screen. */
    fun isEditEnabled(): Boolean = config.getBoolean("skin_edit_enabled")

    /** The help page; null hides the Q&A entry of the More tab. */
    fun getQAndAUrl(): String? = config.getString("q_and_a_url").ifBlank { null }

    /** The link shared with friends; null shares the store page. */
    fun getShareUrl(): String? = config.getString("share_url").ifBlank { null }

    fun getTermsUrl(): String = config.getString("terms_url")

    /** The rate prompt opens from this many app starts on, every promptInterval() starts. */
    fun promptThreshold(): Int = config.getLong("rate_prompt_threshold").toInt()

    fun promptInterval(): Int = config.getLong("rate_prompt_interval").toInt()

    /** Ad unit ids and ad rules: the JSON of "ad_info"; null when unset or unreadable. */
    val adInfo: AdInfoModel?
        get() = try {
            Gson().fromJson(config.getString("ad_info"), AdInfoModel::class.java)
        } catch (e: Exception) {
            null
        }

    /** An interstitial is offered on the first navigation, then on every adsShowInterval-th one. */
    val adsShowInterval: Long
        get() = config.getLong("ads_show_interval")

    /** The premium offer and its subscription product ids: the JSON of "premium_info"; null when unset or unreadable. */
    fun getPremiumInfo(): PremiumInfoModel? = try {
        Gson().fromJson(config.getString("premium_info"), PremiumInfoModel::class.java)
    } catch (e: Exception) {
        null
    }

    /** No interstitial is loaded while more than this many navigations are still to be skipped. */
    val maxRetryCount: Int
        get() = config.getLong("max_retry_count").toInt()

    fun iosCustomScheme(): String = config.getString("ios_custom_scheme")


    /** The rating prompt shown before an item is opened: the JSON of "app_review_config"; null when unset. */
    fun getAppReviewConfig(): AppReviewAlertInfo? = try {
        Gson().fromJson(config.getString("app_review_config"), AppReviewAlertInfo::class.java)
    } catch (e: Exception) {
        null
    }

    /** The in-app promotion: the JSON of "in_app"; null when unset or unreadable. */
    fun getInAppModel(): InAppModel? = try {
        Gson().fromJson(config.getString("in_app"), InAppModel::class.java)
    } catch (e: Exception) {
        null
    }

    /** The least time between two in-app promotion dialogs, in milliseconds. */
    fun inAppIntervalMs(): Long = config.getLong("in_app_interval_ms")
}
