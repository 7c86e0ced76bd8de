/*
 * A Room row for a mod collection. The constructor fields are the stored columns, and the key
 * cache_id is generated on insert. Description, tags, the public flag, items and creator are
 * marked @Ignore, so Room skips them; Gson fills them from their serialized names. Equality,
 * hashing and toString look only at the seven constructor fields, so the body properties never
 * affect them.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Entity(tableName = TABLE_MOD_COLLECTION)
data class TalmeTroEntity(
		@PrimaryKey(autoGenerate = true)
		var cache_id: Long,
		var id: Long,
		var name: String,
		var created: Long,
		var updated: Long?,
		var state: Int,
		var uuid: String,
): Serializable{
	@Ignore
	var description: String? = null
	@Ignore
	var tags: String? = null
	@Ignore
	@SerializedName("has_public") var hasPublic: Boolean? = false
		get() {
			// A null from JSON, or from an assignment, reads back as false, although the backing
			// field keeps the null.
			return field ?: false
		}
	@Ignore
	var items: List<ModItemModel>? = null
	@Ignore
	@SerializedName("created_by") var createdBy: UserModel? = null
	var coverPath: String? = null
	/**
	 * Two collections that differ only in items, tags, coverPath or another body property still
	 * count as equal.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is TalmeTroEntity) return false

		if (this.cache_id != other.cache_id) return false
		if (this.id != other.id) return false
		if (this.name != other.name) return false
		if (this.created != other.created) return false
		if (this.updated != other.updated) return false
		if (this.state != other.state) return false
		if (this.uuid != other.uuid) return false

		return true
	}

	/**
	 * Hashes the same seven fields as equals. The Int state is added directly, and a null updated
	 * adds 0.
	 */
	override fun hashCode(): Int {
		var result = cache_id.hashCode()
		result = 31 * result + id.hashCode()
		result = 31 * result + name.hashCode()
		result = 31 * result + created.hashCode()
		result = 31 * result + (updated?.hashCode() ?: 0)
		result = 31 * result + state
		result = 31 * result + uuid.hashCode()
		return result
	}

	override fun toString(): String {
		return "TalmeTroEntity(cache_id=$cache_id, id=$id, name=$name, created=$created, updated=$updated, state=$state, uuid=$uuid)"
	}
}
