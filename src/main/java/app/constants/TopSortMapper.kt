package app.constants

/**
 * Object to map top-like/top-down sort values to sort keys.
 * Maps: "top-like" -> "most_liked", "top-down" -> "most_downloaded", default -> "newest"
 */
object TopSortMapper {

    /**
     * Takes the raw values SortPickerSheet emits. "newest" and any other input fall through to the
     * default.
     */
    fun toSortValue(topLikeValue: String): String {
        return when (topLikeValue) {
            "top-like" -> "most_liked"
            "top-down" -> "most_downloaded"
            else -> "newest"
        }
    }
}
