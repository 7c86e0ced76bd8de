/*
 * A Room row for a locally stored file, with an optional preview, type, uuid and update stamp. The
 * created and selected fields sit in the class body, not in the constructor, so the generated
 * data-class copy and equality never see them. The hand-written copy, equals and hashCode fill
 * that gap.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = TABLE_LOCAL_FILE)
data class LocalFileEntity(
		@PrimaryKey(autoGenerate = true) var fileId: Int = 0,
		var name: String,
		var file: String,
		var preview: String?,
		var type: Int? = null,
		var uuid: String? = null,
		var updated: Long? = null,
): Serializable{
	var created: Long = 0
	var selected: Boolean = false
	/**
	 * Builds the copy from the constructor fields, then reassigns created and selected. Without
	 * that step the copy would fall back to 0 and false.
	 */
	fun copy(): LocalFileEntity {
		return LocalFileEntity(
				fileId = fileId,
				name = name,
				file = file,
				preview = preview,
				type = type,
				uuid = uuid,
				updated = updated
		).also{
			it.created = created
			it.selected = selected
		}
	}

	// Equality ignores type and created, but includes selection state
	override fun equals(other: Any?): Boolean {
		// The is-check rejects null as well as other types. Two rows that differ only in selected
		// compare unequal.
		if (other != null && other is LocalFileEntity) {
			return fileId == other.fileId && name == other.name && file == other.file
					&& preview == other.preview && uuid == other.uuid && updated == other.updated
					&& selected == other.selected
		}
		return false
	}

	/**
	 * Folds in the same seven fields that equals compares, each time multiplying by 31, so equal
	 * rows hash alike. A null nullable field adds 0.
	 */
	override fun hashCode(): Int {
		var result = fileId
		result = 31 * result + name.hashCode()
		result = 31 * result + file.hashCode()
		result = 31 * result + (preview?.hashCode() ?: 0)
		result = 31 * result + (uuid?.hashCode() ?: 0)
		result = 31 * result + (updated?.hashCode() ?: 0)
		result = 31 * result + selected.hashCode()
		return result
	}
}
