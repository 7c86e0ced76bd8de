package app.norvatra

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Parses a UTC timestamp such as "2020-01-31T12:00:00.0"; returns null when it cannot be parsed.
fun String.parseUtcDate(): Date? {
    return try {

        val formatter: DateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.S", Locale.getDefault()

        )
        formatter.timeZone = TimeZone.getTimeZone(
            "utc"
        )
        formatter.parse(this)
    } catch (e: Exception) {
        null
    }
}

fun formatTimeAgo(timestamp: Double): String? {
    var ts = timestamp

    // Values below ~1e10 are taken as seconds and converted to milliseconds
    if (ts < 9999999999L) {
        ts *= 1000
    }

    val nowMillis = Date().time
    val diffSeconds = (nowMillis - ts) / 1000

    return when {
        diffSeconds < 0 -> ""
        diffSeconds < 60 -> "Just Now"
        diffSeconds < 3600 -> "${(diffSeconds / 60).toInt()}m ago"
        diffSeconds < 86400 -> "${(diffSeconds / 3600).toInt()}h ago"
        else -> {

            // Older than a day: show the date as dd/MM/yyyy
            try {
                val cal = Calendar.getInstance()
                cal.timeInMillis = ts.toLong()

                val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                sdf.format(cal.time)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
    }
}

// Relative time text for a UTC date string, or "" when it cannot be parsed
fun String.formatTimeAgoFromString(): String {
    return try {
        val parsedDate = this.parseUtcDate()
        if (parsedDate != null) {
            formatTimeAgo(
                parsedDate.time.toDouble()
            ) ?: ""
        } else ""
    } catch (e: Exception) {
        ""
    }
}
