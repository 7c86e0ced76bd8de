/*
 * Extension functions around SkinItemModel: a fallback for its file list, a preview-image picker,
 * and conversion to and from SkinItemEntity.
 */
@file:JvmName("SkinItemModelKt")

package com.cytetra.mcpe.craftmaster.repository.model

import app.config.AppConfig
import java.util.Date

const val TABLE_SKIN_ITEM = "skin_item"

/**
 * Returns the file list, falling back to a single entry built from [SkinItemModel.file].
 */
fun SkinItemModel.files(): List<ItemFile>? {
    // A non-empty files list wins. Otherwise a non-blank file string becomes a one-element list,
    // and with neither the result is null.
    if (!this.files.isNullOrEmpty()) {
        return this.files
    }
    if (!this.file.isNullOrBlank()) {
        return listOf(ItemFile("", this.file!!))
    }
    return null
}

fun SkinItemModel.previewImage(asUrl: Boolean = true): String {
    // With null or empty previewFiles the default image comes back whatever asUrl is. Otherwise
    // only the first entry counts: for ["a.png", "b.png"] with asUrl false the result is "a.png".
    if (previewFiles.isNullOrEmpty()) {
        return AppConfig.defaultImageUrl()
    }
    if (asUrl) {
        return previewFiles!!.first().toImageUrl() ?: AppConfig.defaultImageUrl()
    }
    return previewFiles!!.first()
}

fun SkinItemEntity?.toDataModel(): SkinItemModel? {
    if (this == null) {
        return null
    }
    // files is passed as null, and versions, bookmarked and selected keep their defaults, so the
    // stored file string reaches callers through files().
    val model = SkinItemModel(uuid, name, tags, previewFiles, description, liked, likeNum, commentNum, downloadNum, null)
    model.file = file
    model.isDescriptionMarkdown = isDescriptionMarkdown
    return model
}

fun SkinItemModel?.toEntityModel(): SkinItemEntity? {
    if (this == null) {
        return null
    }
    // updated records the moment of conversion. files, versions, bookmarked and selected are not
    // passed to the entity.
    val entity = SkinItemEntity(
        uuid = uuid,
        name = name,
        tags = tags,
        previewFiles = previewFiles,
        description = description,
        liked = liked,
        likeNum = likeNum,
        commentNum = commentNum,
        downloadNum = downloadNum,
        updated = Date().time,
        file = file
    )
    entity.isDescriptionMarkdown = isDescriptionMarkdown
    return entity
}
