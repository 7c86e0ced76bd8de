/*
 * Pairs a file name with its path as a serializable value object.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import java.io.Serializable

data class ItemFile(
		var name: String,
		var path: String
): Serializable
