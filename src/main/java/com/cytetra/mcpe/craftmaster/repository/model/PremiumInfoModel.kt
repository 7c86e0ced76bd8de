/*
 * Carries a premium prompt's title, message and button label, plus an active id and a list of
 * premium ids, read from JSON by Gson. Each property is filled from the snake_case key named in
 * its SerializedName annotation.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PremiumInfoModel(
        @SerializedName("title")
        var title: String?,
        @SerializedName("message")
        var message: String?,
        @SerializedName("btn_label")
        var btnLabel: String?,
        @SerializedName("active_id")
        var activeId: String?,
        @SerializedName("premium_ids")
        var premiumIds: List<String>?
) : Serializable
