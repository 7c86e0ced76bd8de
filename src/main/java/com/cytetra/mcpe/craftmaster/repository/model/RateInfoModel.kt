/*
 * Models a rating breakdown parsed by Gson, where the JSON keys "1" to "5" fill five per-star
 * integers and "avg" fills a float average.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RateInfoModel(
        @SerializedName("1")
        var star1: Int,
        @SerializedName("2")
        var star2: Int,
        @SerializedName("3")
        var star3: Int,
        @SerializedName("4")
        var star4: Int,
        @SerializedName("5")
        var star5: Int,
        @SerializedName("avg")
        var avg: Float
) : Serializable {

    /**
     * Sums the five per-star values. With star1=2, star5=3 and the rest 0, it returns 5, whatever
     * avg holds.
     */
    fun totalRate(): Int {
        return star1 + star2 + star3+ star4 + star5
    }
}
