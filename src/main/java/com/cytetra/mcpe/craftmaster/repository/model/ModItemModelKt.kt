/*
 * Converts between ModItemEntity and ModItemModel, and builds absolute URLs from relative paths
 * under AppConfig.baseUrl(). A round trip through toEntityModel and toDataModel drops
 * serverAddress, serverPort, rateInfo, bookmarked, selected and versions. It resets rated to 0f.
 * Further extensions add a premium check, a skin check by category id, a category lookup and a
 * first-image URL.
 */
@file:JvmName("ModItemModelKt")

package com.cytetra.mcpe.craftmaster.repository.model

import app.config.AppConfig
import app.repository.CategoryRepository
import java.util.Date

// return data class object for convenient usage
fun ModItemEntity?.toDataModel(): ModItemModel? {
    // A null receiver gives null, so callers can chain this on a lookup that may find nothing.
    return if (this == null) null
    else {
        ModItemModel(id = id,
                name = name,
                catId = catId,
                tags = tags,
                imageFiles = imageFiles,
                description = description,
                liked = liked,
                likeNum = likeNum,
                commentNum = commentNum,
                downloadNum = downloadNum,
                serverAddress = null,
                serverPort = null,
                uuid = uuid,
                files = files,
                rateInfo = null,
                rated = 0f
        ).apply {
            // file, isDescriptionMarkdown and quality are body properties of the model rather than
            // constructor parameters. They must therefore be set after construction.
            this.file = this@toDataModel.file
            this.isDescriptionMarkdown = this@toDataModel.isDescriptionMarkdown
            this.quality = this@toDataModel.quality
        }
    }
}

// return entity object for
// convenient insert operation
fun ModItemModel?.toEntityModel(): ModItemEntity? {
    return if (this == null) null
    else {
        // updated is the time of conversion, not of the model, so each call stamps a new value;
        // bookmarked, selected, versions and the server fields are not stored.
        ModItemEntity(id = id,
                name = name,
                catId = catId,
                tags = tags,
                imageFiles = imageFiles,
                description = description,
                liked = liked,
                likeNum = likeNum,
                commentNum = commentNum,
                downloadNum = downloadNum,
                updated = Date().time,
                file = file,
                uuid = uuid,
                files = files
        ).apply {
            this.isDescriptionMarkdown = this@toEntityModel.isDescriptionMarkdown
            this.quality = this@toEntityModel.quality
        }
    }
}

const val TABLE_MOD_ITEM = "mod_item"

// full url of image address
fun String?.toImageUrl():String?{
    // Null or empty input gives null, and values starting with "http" pass through unchanged. For
    // example, "img/a.png" becomes base + "/img/a.png", and "/img/a.png" keeps its slash.
    return if (this == null || this.isEmpty())
        null
    else {
        if (this.startsWith("http"))
            this
        else {
            val base = AppConfig.baseUrl()
            val path = if (this.startsWith("/"))
                this
            else "/$this"
            "$base$path"
        }
    }
}


// return avatar collection url
fun String?.avatarCollectionToUrl():String?{
    return if (this == null || this.isEmpty())
        this
    else {
        // For example, "steve.png" becomes "mc2/avatars/steve.png" and then base +
        // "/mc2/avatars/steve.png" via toImageUrl.
        if (this.startsWith("http"))
            this
        else {
            val path = "mc2/avatars/$this"
            path.toImageUrl()
        }
    }
}

// check if this mod item is premium
// quality >= 8 is premium
fun ModItemModel.isPremiumItem():Boolean{
    val quality = this.quality
    // A null quality counts as not premium.
    return if (quality != null)
        quality >= 8
    else false
}

fun ModItemModel.isSkin():Boolean{
    return this.catId == 3
}

/**
 * Returns null when the repository instance or its category list is null, or when no category has
 * this catId.
 */
fun ModItemModel.cat():CategoryModel?{
    val repository = CategoryRepository.getInstance()
    val cats = repository?.categories
    return cats?.find {
        it.id == catId
    }
}

fun ModItemModel.imageUrl():String{
    val images = this.imageFiles
    // Only the first image is used. With no images, or when the first one maps to null, the base
    // URL is returned instead.
    return if (images.isNullOrEmpty()) {
        AppConfig.baseUrl()
    } else {
        return images[0].toImageUrl() ?: AppConfig.baseUrl()
    }
}
