/*
 * Holds one mod entry: the constructor fields and the SerializedName keys map JSON from Gson, and
 * the body adds local state such as bookmarked, selected and file. The zero-argument copy()
 * rebuilds an instance from the constructor fields, copies the body properties and then gives __v
 * a new timestamp. equals and hashCode are written by hand over a chosen set of fields that
 * includes __v. As a result, a model and a copy of it compare unequal unless __v is set back.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * Mod object
 */
data class ModItemModel(var id:Int,
                        var name:String,
                        @SerializedName("cat_id")
                        var catId:Int,
                        var tags:String?,
                        @SerializedName("image_files")
                        var imageFiles:List<String>?,
                        var description:String? = null,
                        var liked:Boolean = false,
                        @SerializedName("like_num")
                        var likeNum:Int,
                        @SerializedName("comment_num")
                        var commentNum:Int,
                        @SerializedName("download_num")
                        var downloadNum:Int,
                        @SerializedName("server_address")
                        var serverAddress:String?,
                        @SerializedName("server_port")
                        var serverPort:String?,
                        var uuid:String?,
                        @SerializedName("file_list")
                        var files:List<ItemFile>? = null,
                        @SerializedName("rate_info")
                        var rateInfo:RateInfoModel?,
                        @SerializedName("rated")
                        var rated:Float?
):Serializable {
    /**
     * created, lastUpdated and versions are carried over by copy() but are left out of equals and
     * hashCode. A change to only these fields does not make two models unequal.
     */
    @SerializedName("created_at")
    var created:Double? = null
    @SerializedName("last_update_at")
    var lastUpdated:Double? = null
    var versions:String? = null
    /**
     * bookmarked and selected are both compared in equals. Toggling either one makes a model
     * differ from an earlier copy of it.
     */
    var bookmarked:Boolean = false
    var file:String? = null
    var selected:Boolean = false
    @SerializedName("is_description_markdown")
    var isDescriptionMarkdown:Boolean? = false
    // "premium" field if quality >= 8
    var quality:Int? = 0
    // set to the current time on every copy(), so a copy never equals its source
    var __v:Long = 0

    /**
     * This overload sits beside the data-class copy that Kotlin generates, which would reset the
     * body properties to their defaults. imageFiles, files and rateInfo are passed as the same
     * references, so the clone shares those lists and that object with its source.
     */
    fun copy():ModItemModel{
        val clone = ModItemModel(id, name, catId, tags, imageFiles,
                description, liked, likeNum, commentNum, downloadNum,
                serverAddress, serverPort, uuid,
                files, rateInfo, rated)
        clone.versions = versions
        clone.bookmarked = bookmarked
        clone.file = file
        clone.selected = selected
        clone.isDescriptionMarkdown = isDescriptionMarkdown
        clone.created = created
        clone.lastUpdated = lastUpdated
        clone.quality = quality
        clone.__v = Date().time
        return clone
    }

    /**
     * rateInfo is compared only by its avg. Two models whose rate info differs in other fields
     * still count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ModItemModel)
            return false
        val clone = other as ModItemModel
        return id == clone.id
                && name == clone.name
                && catId == clone.catId
                && tags == clone.tags
                && description == clone.description
                && liked == clone.liked
                && likeNum == clone.likeNum
                && commentNum == clone.commentNum
                && downloadNum == clone.downloadNum
                && serverAddress == clone.serverAddress
                && serverPort == clone.serverPort
                && bookmarked == clone.bookmarked
                && file == clone.file
                && selected == clone.selected
                && imageFiles == clone.imageFiles
                && uuid == clone.uuid
                && files == clone.files
                && isDescriptionMarkdown == clone.isDescriptionMarkdown
                && rateInfo?.avg == clone.rateInfo?.avg
                && rated == clone.rated
                && quality == clone.quality
                && __v == clone.__v
    }

    /**
     * Each field is folded in as result = 31 * result + field, and Int overflow simply wraps.
     * rated is truncated by toInt, so 4.2f and 4.9f both add 4. __v keeps only its low 32 bits.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + catId
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (imageFiles?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + liked.hashCode()
        result = 31 * result + likeNum
        result = 31 * result + commentNum
        result = 31 * result + downloadNum
        result = 31 * result + (serverAddress?.hashCode() ?: 0)
        result = 31 * result + (serverPort?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + bookmarked.hashCode()
        result = 31 * result + (file?.hashCode() ?: 0)
        result = 31 * result + selected.hashCode()
        result = 31 * result + (files?.hashCode() ?: 0)
        result = 31 * result + (isDescriptionMarkdown?.hashCode() ?: 0)
        result = 31 * result + (rateInfo?.hashCode() ?: 0)
        result = 31 * result + (rated?.toInt() ?: 0)
        result = 31 * result + (quality ?: 0)
        result = 31 * result + __v.toInt()
        return result
    }

}
