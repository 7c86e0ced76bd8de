package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName

/**
 * One support message. createdTimestamp is local only: the send time of a message not yet
 * confirmed by the server.
 */
data class ConversationMessageModel(
    var id: Int,
    var text: String
) {
    var created: String? = null

    @SerializedName("sent_by")
    var sentBy: UserModel? = null

    @Transient
    var createdTimestamp: Long = -1L
}
