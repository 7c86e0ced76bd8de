package app.constants

/**
 * Object to map numeric sort codes to sort keys.
 * Maps: "1" -> "most_downloaded", "2" -> "most_liked", anything else -> "newest"
 */
object ApiSortMapper {

    /**
     * Matching is exact, so any code other than "1" or "2" falls back to "newest" instead of
     * failing.
     */
    fun toSortValue(apiValue: String): String {
        return when (apiValue) {
            "1" -> "most_downloaded"
            "2" -> "most_liked"
            else -> "newest"
        }
    }
}
