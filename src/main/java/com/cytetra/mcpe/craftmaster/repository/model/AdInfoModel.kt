/*
 * Gson-mapped ad settings: five optional ad strings, an optional free-user install quota, and two
 * required flags read from the watch_ad_to_install keys.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable works for whole instances because every field type here is serializable.
 */
data class AdInfoModel(
    @SerializedName("native")
    var native: String?,
    @SerializedName("interstitial")
    var interstitial: String?,
    @SerializedName("interstitial_high_value")
    var interstitialHighValue: String?,
    @SerializedName("open")
    var open: String?,
    @SerializedName("rewarded")
    var rewarded: String?,
    @SerializedName("free_user_install_item_quota")
    var freeUserInstallItemQuota: Int?,
    @SerializedName("watch_ad_to_install_free_item")
    var watchAdToInstallFreeItem: Boolean,
    @SerializedName("watch_ad_to_install_premium_item")
    var watchAdToInstallPremiumItem: Boolean
) : Serializable
