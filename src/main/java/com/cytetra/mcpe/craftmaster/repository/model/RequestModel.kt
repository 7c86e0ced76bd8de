/*
 * Describes one request with its id, title, text, type, author, follow flag, follower and comment
 * counts, and a numeric state, parsed from JSON by Gson.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RequestModel (
        var id: Int,
        var title: String,
        var text: String,
        var type: Int,
        var followed: Boolean,
        @SerializedName("follow_num")
        var followerNum: Int = 0,
        @SerializedName("comment_num")
        var commentNum: Int = 0,
        @SerializedName("created_by")
        var createdBy: UserModel,
        var state: Int
) : Serializable
