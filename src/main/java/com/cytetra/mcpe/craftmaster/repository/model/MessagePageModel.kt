/*
 * A page of conversation messages with a total, mapped by Gson. The JSON key has_next fills
 * hasNext.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName

data class MessagePageModel(
	@SerializedName("has_next")
	var hasNext: Boolean,
	var items: List<ConversationMessageModel>,
	var total: Int
)
