/*
 * Pairs a member's user info with an optional last_read_at string.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName

data class ConversationMember(
    var info: UserModel,
    @SerializedName("last_read_at")
    var lastReadAt: String?
) {
}
