package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName

/**
 * A support conversation with its members and one page of messages (newest first).
 */
data class ConversationModel(
    var id: Int,
    var created: String?,
    var members: List<ConversationMember>?,
    @SerializedName("message_page")
    var messagePage: MessagePageModel?
)
