/*
 * Holds a comment's text, its author, and its created_at time as a Double.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CommentModel (
    var id: Long,
    var text: String,
    @SerializedName("created_at")
    var create: Double,
    @SerializedName("created_by")
    var createBy: UserModel
) : Serializable {
    /**
     * A body field, so generated equals and copy ignore it.
     */
    var created: String? = null
}
