@file:JvmName("LocalFileModelKt")

package com.cytetra.mcpe.craftmaster.repository.model

/**
 * Room table name for LocalFileEntity; changing it changes the stored schema.
 */
const val TABLE_LOCAL_FILE = "local_file_cached"
