package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName

/**
 * One page of a paged list; nextPage is the page to ask for next.
 */
data class DataList<T>(
    var items: List<T>?,
    @SerializedName("next_page")
    var nextPage: Int,
    @SerializedName("has_next")
    var hasNext: Boolean
)
