package app.contextutil

import com.google.gson.JsonObject
import org.json.JSONObject

/**
 * Extension function to safely get Int from JSON with default null value
 * @param valKey The key to look for in the JSON object
 * @param defaultVal Default value to return if key doesn't exist or parsing fails (defaults to null)
 * @return The Int value or default value
 */
fun JSONObject.optIntOrNull(valKey: String, defaultVal: Int? = null): Int? {
    // A missing key or an unreadable value gives defaultVal. getInt coerces numeric strings and
    // truncates doubles, so "12" gives 12 and 3.7 gives 3.
    if (!this.has(valKey)) return defaultVal
    var result: Int? = defaultVal
    try {
        result = this.getInt(valKey)
    } catch (_: Exception) {
    }
    return result
}

/**
 * Extension function to safely get Long from JSON
 * @param valKey The key to look for in the JSON object
 * @param defaultVal Value to return if key doesn't exist or parsing fails
 * @return The Long value or default value
 */
fun JSONObject.optLongOrNull(valKey: String, defaultVal: Long?): Long? {
    // Same rules as optInt. A value getLong cannot read leaves defaultVal.
    if (!this.has(valKey)) return defaultVal
    var result: Long? = defaultVal
    try {
        result = this.getLong(valKey)
    } catch (_: Exception) {
    }
    return result
}

/**
 * Extension function to safely get String from JSON with default null value
 * @param valKey The key to look for in the JSON object
 * @param defaultVal Default value to return if key doesn't exist or parsing fails (defaults to null)
 * @return The String value or default value
 */
fun JSONObject.optStringOrNull(valKey: String, defaultVal: String? = null): String? {
    if (!this.has(valKey)) return defaultVal
    var result: String? = defaultVal
    try {
        // getString also converts non-string values, so a number 5 comes back as "5".
        result = this.getString(valKey)
    } catch (_: Exception) {
    }
    return result
}

/**
 * Unlike the other helpers, this returns the raw stored value, including JSONObject.NULL for an
 * explicit null.
 */
fun JSONObject.optObject(valKey: String, defaultVal: Any? = null): Any? {
    if (!this.has(valKey)) return defaultVal
    return this.get(valKey)
}

/**
 * Extension function to get Int from JsonObject with default null value
 * @param valKey The key to look for in the JSON object
 * @param defaultVal Default value to return if key doesn't exist (defaults to null)
 * @return The Int value or default value
 */
fun JsonObject.optJsonInt(valKey: String, defaultVal: Int? = null): Int? {
    // There is no catch here, so a present but non-numeric value or a JSON null throws instead of
    // returning defaultVal.
    if (!this.has(valKey)) return defaultVal
    return this.get(valKey).asInt
}

/**
 * Extension function to get String from JsonObject with default null value
 * @param valKey The key to look for in the JSON object
 * @param defaultVal Default value to return if key doesn't exist (defaults to null)
 * @return The String value or default value
 */
fun JsonObject.optJsonString(valKey: String, defaultVal: String? = null): String? {
    if (!this.has(valKey)) return defaultVal
    // A JSON null, array or object under the key throws instead of returning defaultVal.
    return this.get(valKey).asString
}
