/*
 * One row of the skin_editor_model Room table, filled from JSON where the is_premium key maps to
 * isPremium, and Serializable so it can be passed whole. Equality and hash cover the five
 * constructor fields, rowId included, so equal content under different generated ids compares
 * unequal.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity(tableName = TABLE_SKIN_EDITOR_MODEL)
data class BelbeNexModel(
    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0,
    var cat: String,
    var thumb: String,
    var file: String,
    @SerializedName("is_premium")
    var isPremium: Boolean
): Serializable {
    /**
     * UI selection flag declared outside the constructor and left out of equals and hashCode, so
     * toggling it never changes equality.
     */
    var selected: Boolean = false
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BelbeNexModel) return false
        if (rowId != other.rowId) return false
        if (cat != other.cat) return false
        if (thumb != other.thumb) return false
        if (file != other.file) return false
        if (isPremium != other.isPremium) return false
        return true
    }

    override fun hashCode(): Int {
        var result = rowId
        result = 31 * result + cat.hashCode()
        result = 31 * result + thumb.hashCode()
        result = 31 * result + file.hashCode()
        result = 31 * result + (if (isPremium) 1 else 0)
        return result
    }
}

const val TABLE_SKIN_EDITOR_MODEL = "skin_editor_model"
