/*
 * Holds a text, a url and a tracking string. equals and hashCode are written by hand over these
 * three fields in that order, using the same 31-multiplier fold as a Kotlin data class. Equal
 * triples therefore hash alike.
 */
package com.cytetra.mcpe.craftmaster.repository.model

data class MoreInfoModel(var text:String,
                         var url:String,
                         var tracking:String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MoreInfoModel) return false

        if (text != other.text) return false
        if (url != other.url) return false
        if (tracking != other.tracking) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + tracking.hashCode()
        return result
    }
}
