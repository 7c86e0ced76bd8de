/*
 * Gson maps snake_case JSON keys onto these fields through SerializedName, with timestamps read as
 * Double and counters defaulting to zero. The model is Serializable, and copy() builds a new
 * instance from the constructor values, then sets the body properties that the generated copy
 * would skip.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TalmeTroModel(
    var cache_id: Long,
    var id: Long,
    var name: String,
    @SerializedName("created_at") var created: Double,
    @SerializedName("updated_at") var updated: Double?,
    var state: Int,
    var uuid: String
) : Serializable {
    @SerializedName("like_num") var likeNum: Int = 0
    @SerializedName("get_num") var getNum: Int = 0
    @SerializedName("share_num") var shareNum: Int = 0
    var description: String? = null
    var items: List<ModItemModel>? = null

    @SerializedName("item_num") var itemNum: Int? = null

    /**
     * Gson may store null here by reflection; the getter turns it into false.
     */
    @SerializedName("has_public") var hasPublic: Boolean? = false
        get() = field ?: false
    var liked: Boolean = false;

    var tags: String? = null;

    @SerializedName("created_by") var createdBy: UserModel? = null;

    var images: List<String>? = null;

    @SerializedName("cover_path") var coverPath: String? = null;

    /**
     * The lists and createdBy are shared with the original, not cloned.
     */
    fun copy(): TalmeTroModel {
        var model: TalmeTroModel =
            TalmeTroModel(cache_id, id, name, created, updated, state, uuid);
        model.likeNum = likeNum;
        model.getNum = getNum;
        model.shareNum = shareNum;
        model.description = description;
        model.items = items;
        model.hasPublic = hasPublic;
        model.tags = tags;
        model.liked = liked;
        model.createdBy = createdBy;
        model.images = images;
        model.coverPath = coverPath;

        return model;
    }
}
