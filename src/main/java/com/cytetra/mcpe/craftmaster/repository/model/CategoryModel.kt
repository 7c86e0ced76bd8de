/*
 * A category with display defaults that picks a cover from its thumbnail or preview files;
 * instances are equal only to themselves, while the hash covers every field.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.cytetra.mcpe.craftmaster.R
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CategoryModel (
    var id: Int,
    var name: String,
    var icon: Int = -1,
    var color: Int = R.color.text_dark,
    var uuid: String? = null,
    var thumbnail: String? = null,
) : Serializable {

    /**
     * This is the only field here with an explicit JSON key; the others use Gson's default names.
     */
    @SerializedName("preview_files")
    var previewFiles: List<String>? = null

    /**
     * A thumbnail of " " counts as blank, so files [a, b] give a; a null or empty list gives null.
     */
    fun cover(): String? {
        return if (thumbnail.isNullOrBlank().not()) {
            thumbnail
        } else {
            previewFiles?.firstOrNull()
        }
    }

    // Equality is by identity, not by the data class fields
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    /**
     * Includes previewFiles and uses 0 for null fields; changing any var changes the hash.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + icon
        result = 31 * result + color
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        result = 31 * result + (previewFiles?.hashCode() ?: 0)
        return result
    }
}
