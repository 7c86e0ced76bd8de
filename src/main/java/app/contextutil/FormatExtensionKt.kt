/*
 * Serializes any value to JSON with Gson, returning null on failure, and shortens counts into
 * one-decimal strings with a size suffix.
 */
package app.contextutil

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.math.ln
import kotlin.math.pow

inline fun <reified T> T.toJson2(): String? {
    return try {
        val stringJsonType = object : TypeToken<T>() {}.type
        Gson().toJson(this, stringJsonType)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Formats a count with a k/M/G/T/P/E suffix; returns [emptyText] for counts below 1.
 */
fun formatCount(count: Int, emptyText: String): String {
    return when {
        count < 1 -> emptyText
        count < 1000 -> count.toString()
        else -> {
            // The exponent counts whole thousands; 1500 gives exp 1, so 1500 / 1000 = 1.5 prints
            // as "1.5k".
            val exp = (ln(count.toDouble()) / ln(1000.0)).toInt()
            val result = count / 1000.0.pow(exp.toDouble())
            "%.1f%c".format(result, "kMGTPE"[exp - 1])
        }
    }
}
