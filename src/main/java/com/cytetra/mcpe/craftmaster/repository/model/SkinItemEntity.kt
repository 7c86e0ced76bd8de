/*
 * Represents one skin item as a Room row: identity (generated rowId, uuid), display text, preview
 * and download file lists, like, comment and download counters, and an update timestamp. Equality
 * and hashCode cover every constructor field, so two copies with the same uuid that differ in a
 * counter or rowId are unequal.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = TABLE_SKIN_ITEM)
data class SkinItemEntity(
    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0,
    @ColumnInfo(name = "uuid")
    var uuid: String,
    @ColumnInfo(name = "name")
    var name: String,
    @ColumnInfo(name = "tags")
    var tags: String?,
    @ColumnInfo(name = "previewFiles")
    var previewFiles: List<String>?,
    @ColumnInfo(name = "description")
    var description: String? = null,
    @ColumnInfo(name = "liked")
    var liked: Boolean = false,
    @ColumnInfo(name = "likeNum")
    var likeNum: Int,
    @ColumnInfo(name = "commentNum")
    var commentNum: Int,
    @ColumnInfo(name = "downloadNum")
    var downloadNum: Int,
    @ColumnInfo(name = "updated")
    var updated: Long,
    @ColumnInfo(name = "file")
    var file: String? = null,
    @ColumnInfo(name = "files")
    var files: List<ItemFile>? = null,
    ) {

    /**
     * Declared outside the constructor, so it is absent from equals, hashCode and the generated
     * copy and toString; a copy starts with it null.
     */
    @ColumnInfo(name = "isDescriptionMarkdown")
    var isDescriptionMarkdown: Boolean? = null

    /**
     * The files comparison depends on ItemFile's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkinItemEntity) return false
        if (rowId != other.rowId) return false
        if (uuid != other.uuid) return false
        if (name != other.name) return false
        if (tags != other.tags) return false
        if (previewFiles != other.previewFiles) return false
        if (description != other.description) return false
        if (liked != other.liked) return false
        if (likeNum != other.likeNum) return false
        if (commentNum != other.commentNum) return false
        if (downloadNum != other.downloadNum) return false
        if (updated != other.updated) return false
        if (file != other.file) return false
        if (files != other.files) return false
        return true
    }

    /**
     * Every hashed field is a var, so changing liked or a count while the object is a hash key
     * makes lookups miss it.
     */
    override fun hashCode(): Int {
        var result = rowId ?: 0
        result = 31 * result + uuid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (previewFiles?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (if (liked) 1 else 0)
        result = 31 * result + likeNum
        result = 31 * result + commentNum
        result = 31 * result + downloadNum
        // A Long hash folds its high and low 32 bits; the counters above are added as plain Int
        // and wrap on overflow.
        result = 31 * result + updated.hashCode()
        result = 31 * result + (file?.hashCode() ?: 0)
        result = 31 * result + (files?.hashCode() ?: 0)
        return result
    }
}
