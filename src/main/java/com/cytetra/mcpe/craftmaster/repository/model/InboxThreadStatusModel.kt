/*
 * Carries a single unread count as a serializable value object.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import java.io.Serializable

data class InboxThreadStatusModel(
	var unread: Int
) : Serializable
