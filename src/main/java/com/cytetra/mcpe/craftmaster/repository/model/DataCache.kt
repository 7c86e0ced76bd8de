package com.cytetra.mcpe.craftmaster.repository.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the key/value table: [type] is the key, [data] the stored text (often JSON).
 */
@Entity(tableName = "data_cache")
data class DataCache(
    @PrimaryKey var type: String,
    var data: String?
)
