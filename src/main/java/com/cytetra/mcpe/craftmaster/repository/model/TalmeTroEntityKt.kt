/*
 * Names the collection table and converts between TalmeTroEntity and TalmeTroModel, keeping the
 * extra properties that the constructors do not take. It also finds a cover image for each type.
 */
@file:JvmName("TalmeTroEntityKt")

package com.cytetra.mcpe.craftmaster.repository.model

const val TABLE_MOD_COLLECTION = "mod_collection"

/**
 * Returns an empty string when items is null or empty, and otherwise the first item's image URL.
 */
fun TalmeTroEntity.cover(): String = if(items.isNullOrEmpty()){
	""
}else{
	items!!.first().imageUrl()
}

fun TalmeTroModel.cover(): String =
	images?.takeIf{ it.isNotEmpty() }?.let { it.first().toImageUrl() } ?: ""

/**
 * The timestamps widen from Long to Double here. toEntity truncates them back with toLong, so a
 * model created value of 1.9 comes back as 1.
 */
fun TalmeTroEntity.toModel(): TalmeTroModel{
	return TalmeTroModel(
			id = id,
			name = name,
			created = created.toDouble(),
			cache_id = cache_id,
			uuid = uuid,
			state = state,
			updated = updated?.toDouble()
	).also{
		it.hasPublic = hasPublic
		it.tags = tags
		it.description = description
		it.items = items
		it.createdBy = createdBy
	}
}

fun TalmeTroModel.toEntity(): TalmeTroEntity{
	return TalmeTroEntity(
			id = id,
			name = name,
			created = created.toLong(),
			cache_id = cache_id,
			uuid = uuid,
			state = state,
			updated = updated?.toLong()
	).also{
		it.hasPublic = hasPublic
		it.tags = tags
		it.description = description
		it.items = items
		it.createdBy = createdBy
	}
}
