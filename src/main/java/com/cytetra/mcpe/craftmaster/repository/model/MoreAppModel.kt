/*
 * Describes another app entry parsed from JSON, with app_id and cache_version mapped by
 * SerializedName. equals and hashCode cover only the five constructor fields and leave
 * cacheVersion out. So two entries that differ only in cacheVersion compare equal and hash alike.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName

data class MoreAppModel(@SerializedName("app_id")
                        var appId:String,
                        var name:String,
                        var description:String,
                        var image:String,
                        var url:String)
{
    /**
     * The value is -1 when the object is built through the constructor and no cache_version has
     * been set.
     */
    @SerializedName("cache_version")
    var cacheVersion:Int = -1

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MoreAppModel) return false

        if (appId != other.appId) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (image != other.image) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }
}
