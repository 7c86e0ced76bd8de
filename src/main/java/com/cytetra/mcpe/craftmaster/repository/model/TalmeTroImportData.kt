/*
 * Gson maps JSON into this, reading created_by into createBy; items stays null when absent.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName

data class TalmeTroImportData(
    var id: Long,
    var name: String,
    @SerializedName("created_by") var createBy: UserModel,
    var created: String
) {
    var items: List<ModItemModel>? = null
}
