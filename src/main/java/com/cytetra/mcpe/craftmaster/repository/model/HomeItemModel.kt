package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName

/**
 * One section of the home screen; type tells which list is filled (items, collections or users).
 */
data class HomeItemModel(
    var type: String,
    var title: String? = null,
    var items: List<ModItemModel>? = null,
    @SerializedName("cate_id")
    var cateId: String? = null,
    var collections: List<TalmeTroModel>? = null,
    var users: List<UserModel>? = null,
    @SerializedName("see_all_list_api")
    var seeAllListApi: String? = null,
    @SerializedName("see_all_page_api")
    var seeAllPageApi: String? = null,
    @SerializedName("data_type")
    var dataType: String? = null,
) {
    var id: Int = 0
}
