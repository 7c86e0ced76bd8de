/*
 * Review-alert settings mapped from snake_case JSON keys; the two helpers turn the minRev
 * thresholds, taken as seconds, into milliseconds.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppReviewAlertInfo(
    @SerializedName("title")
    var title: String,
    @SerializedName("message")
    var message: String,
    @SerializedName("delay_num")
    var delayNum: Int,
    @SerializedName("min_rev")
    var minRev: Int,
    @SerializedName("min_rev_rated")
    var minRevRated: Int,
    @SerializedName("check_on_current_version")
    var checkOnCurrentVersion: Boolean,
    @SerializedName("ok_label")
    var okLabel: String,
    @SerializedName("cancel_label")
    var cancelLabel: String
) : Serializable {

    /**
     * Multiplying by the Long literal makes the arithmetic Long, so large values don't overflow
     * Int; minRev 90 gives 90000.
     */
    fun minRevMilliseconds() = minRev * 1000L
    /**
     * Same conversion for minRevRated; 3600 gives 3600000.
     */
    fun minRevRatedMilliseconds() = minRevRated * 1000L
}
