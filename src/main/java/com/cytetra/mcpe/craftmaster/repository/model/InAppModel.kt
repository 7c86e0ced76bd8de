package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An in-app promotion (Remote Config "in_app"): another app or page with its banner. Every field
 * may be missing.
 */
data class InAppModel(
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("package_name")
    var packageName: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("submit_btn")
    var submitBtn: String? = null,
    @SerializedName("image")
    var image: String? = null
) : Serializable
