/*
 * A Room table row that caches a named file under a book UUID. The cachedId key defaults to 0 so
 * Room generates it on insert. The file content and type are optional.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = TABLE_ITEM_FILE_CACHED)
data class ItemFileCached(
		@PrimaryKey(autoGenerate = true) var cachedId: Int = 0,
		var bookUUID: String,
		var name: String,
		var path: String,
		var file: String?,
		var type: Int? = null,
): Serializable
