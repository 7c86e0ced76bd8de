/*
 * Holds a user's profile and tokens as Gson maps them from snake_case JSON keys, and is
 * Serializable so whole instances can be passed as Java objects. The primary constructor takes the
 * display name, avatar, token and provider fields. The id, mc fields, discord id, collection
 * counters and cover path live in the body with defaults and are filled in afterward. equals and
 * hashCode are written out so that these body properties count too.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import app.constants.LoginProvider
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserModel(
    @SerializedName("display_name") var displayName: String,
    @SerializedName("photo_url") var avatar: String?,
    @SerializedName("access_token") var accessToken: String?,
    @SerializedName("refresh_token") var refreshToken: String?,
    @SerializedName("avatar_path") var avatarPath: String?,
    var provider: LoginProvider? = null
) : Serializable {
    /**
     * Gives an instance with an empty display name and every other constructor property null, for
     * code that must create a UserModel without arguments.
     */
    constructor(): this("", null, null, null, null, null)
    var id: Long = 0
    @SerializedName("mc_username") var mcUsername: String? = null
    @SerializedName("mc_realm") var mcRealm: String? = null
    @SerializedName("mc_server") var mcServer: String? = null
    @SerializedName("discord_id") var discord: String? = null
    @SerializedName("collection_count") var collectionCount = 0
    @SerializedName("collection_likes") var collectionLikes = 0
    @SerializedName("collection_shares") var collectionShares = 0
    @SerializedName("collection_gets") var collectionGets = 0
    @SerializedName("cover_path") var coverPath: String? = null

    /**
     * Requires the exact same runtime class, then compares all sixteen properties one by one. A
     * copy whose accessToken has changed is therefore no longer equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as UserModel

        if (displayName != other.displayName) return false
        if (avatar != other.avatar) return false
        if (accessToken != other.accessToken) return false
        if (refreshToken != other.refreshToken) return false
        if (avatarPath != other.avatarPath) return false
        if (provider != other.provider) return false
        if (id != other.id) return false
        if (mcUsername != other.mcUsername) return false
        if (mcRealm != other.mcRealm) return false
        if (mcServer != other.mcServer) return false
        if (discord != other.discord) return false
        if (collectionCount != other.collectionCount) return false
        if (collectionLikes != other.collectionLikes) return false
        if (collectionShares != other.collectionShares) return false
        if (collectionGets != other.collectionGets) return false
        if (coverPath != other.coverPath) return false

        return true
    }

    /**
     * Combines the same sixteen properties that equals checks, multiplying by 31 at each step; a
     * null property adds 0.
     */
    override fun hashCode(): Int {
        var result = displayName.hashCode()
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + (accessToken?.hashCode() ?: 0)
        result = 31 * result + (refreshToken?.hashCode() ?: 0)
        result = 31 * result + (avatarPath?.hashCode() ?: 0)
        result = 31 * result + (provider?.hashCode() ?: 0)
        result = 31 * result + id.hashCode()
        result = 31 * result + (mcUsername?.hashCode() ?: 0)
        result = 31 * result + (mcRealm?.hashCode() ?: 0)
        result = 31 * result + (mcServer?.hashCode() ?: 0)
        result = 31 * result + (discord?.hashCode() ?: 0)
        result = 31 * result + collectionCount
        result = 31 * result + collectionLikes
        result = 31 * result + collectionShares
        result = 31 * result + collectionGets
        result = 31 * result + (coverPath?.hashCode() ?: 0)
        return result
    }
}
