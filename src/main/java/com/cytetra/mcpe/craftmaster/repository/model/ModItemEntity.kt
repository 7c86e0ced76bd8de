/*
 * Holds one mod item, with three body properties that Kotlin's generated data-class members
 * ignore, so a hand-written copy carries them over; Serializable allows Java serialization.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import java.io.Serializable

data class ModItemEntity(
    var rowId: Int = 0,
    var id: Int,
    var name: String,
    var catId: Int,
    var tags: String?,
    var imageFiles: List<String>?,
    var description: String? = null,
    var liked: Boolean = false,
    var likeNum: Int,
    var commentNum: Int,
    var downloadNum: Int,
    var updated: Long,
    var file: String? = null,
    var uuid: String? = null,
    var files: List<ItemFile>? = null
) : Serializable {
    /**
     * Body properties take no part in equals, hashCode or toString.
     */
    var isDescriptionMarkdown: Boolean? = null;
    var selected: Boolean = false;
    var quality: Int? = 0;

    /**
     * A bare copy() call picks this overload; lists are passed by reference, so both items share
     * them.
     */
    fun copy(): ModItemEntity {
        var item: ModItemEntity = ModItemEntity(
            rowId,
            id,
            name,
            catId,
            tags,
            imageFiles,
            description,
            liked,
            likeNum,
            commentNum,
            downloadNum,
            updated,
            file,
            uuid,
            files
        )

        item.isDescriptionMarkdown = isDescriptionMarkdown;
        item.selected = selected;
        item.quality = quality;
        return item;
    }
}
