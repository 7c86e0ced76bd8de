/*
 * Turns four period codes into English words; other codes pass through unchanged.
 */
package app.duration

object DurationFormatter {
    val value = 6

    fun toReadable(period: String) = when (period) {
        "P1M" -> "month"
        "P1Y" -> "year"
        "P3M" -> "three months"
        "P1W" -> "week"
        else -> period
    }
}
