/*
 * Holds one skin entry as Gson reads it from JSON, with @SerializedName mapping snake_case keys
 * onto the Kotlin properties. The constructor properties carry the server data, while body
 * properties such as bookmarked and selected are set afterward by callers. Equality, hashing and
 * the no-argument copy are written by hand so they also cover the body properties. Without that,
 * the data class's generated equals, hashCode and copy would leave those properties out. Being
 * Serializable lets whole instances be written out as Java objects.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SkinItemModel(
    var uuid: String,
    var name: String,
    var tags: String?,
    @SerializedName("preview_files") var previewFiles: List<String>?,
    var description: String? = null,
    var liked: Boolean = false,
    @SerializedName("like_num") var likeNum: Int,
    @SerializedName("comment_num") var commentNum: Int,
    @SerializedName("download_num") var downloadNum: Int,
    @SerializedName("file_list") var files: List<ItemFile>? = null) : Serializable {

    /**
     * Properties declared in the body are not constructor parameters, so a new instance always
     * starts with these defaults.
     */
    var versions: String? = null
    var bookmarked: Boolean = false
    var file: String? = null
    var selected: Boolean = false
    @SerializedName("is_description_markdown")
    var isDescriptionMarkdown: Boolean? = false

    /**
     * Compares all fifteen properties, body ones included. Two items with the same uuid but a
     * different selected flag are therefore unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SkinItemModel) return false
        return other.name == this.name
                && other.tags == this.tags
                && other.description == this.description
                && other.liked == this.liked
                && other.likeNum == this.likeNum
                && other.commentNum == this.commentNum
                && other.downloadNum == this.downloadNum
                && other.bookmarked == this.bookmarked
                && other.file == this.file
                && other.selected == this.selected
                && other.uuid == this.uuid
                && other.files == this.files
                && other.isDescriptionMarkdown == this.isDescriptionMarkdown
                && other.previewFiles == this.previewFiles
                && other.versions == this.versions
    }

    /**
     * Hashes the same fifteen properties that equals compares, so equal items get equal hash
     * codes; a nullable property adds 0 when null.
     */
    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (previewFiles?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + liked.hashCode()
        result = 31 * result + likeNum
        result = 31 * result + commentNum
        result = 31 * result + downloadNum
        result = 31 * result + (versions?.hashCode() ?: 0)
        result = 31 * result + bookmarked.hashCode()
        result = 31 * result + (file?.hashCode() ?: 0)
        result = 31 * result + (selected.hashCode() ?: 0)
        result = 31 * result + (files?.hashCode() ?: 0)
        result = 31 * result + (isDescriptionMarkdown.hashCode() ?: 0)
        return result
    }

    /**
     * Builds a new instance, then sets the five body properties by hand. The copy refers to the
     * same previewFiles and files list objects as the original.
     */
    fun copy(): SkinItemModel {
        val newModel = SkinItemModel(
            uuid = this.uuid,
            name = this.name,
            tags = this.tags,
            previewFiles = this.previewFiles,
            description = this.description,
            liked = this.liked,
            likeNum = this.likeNum,
            commentNum = this.commentNum,
            downloadNum = this.downloadNum,
            files = this.files
        )
        newModel.versions = this.versions
        newModel.bookmarked = this.bookmarked
        newModel.file = this.file
        newModel.selected = this.selected
        newModel.isDescriptionMarkdown = this.isDescriptionMarkdown
        return newModel
    }
}
