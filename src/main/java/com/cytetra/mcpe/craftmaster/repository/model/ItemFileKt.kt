/*
 * Holds the table name that ItemFileCached uses for its Room entity.
 */
@file:JvmName("ItemFileKt")

package com.cytetra.mcpe.craftmaster.repository.model

const val TABLE_ITEM_FILE_CACHED = "item_file_cached"
