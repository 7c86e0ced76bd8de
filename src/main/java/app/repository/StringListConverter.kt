package app.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A converter to handle conversion of a List<String> to and from a JSON string,
 * so that a list can be stored in a single database column.
 */
class StringListConverter {
    /**
     * Created on the first conversion and reused by this converter afterwards.
     */
    private val gson by lazy { Gson() }

    /**
     * Converts a JSON string from the database back into a List<String>.
     * @param json The JSON string to convert.
     * @return The resulting List<String>, or null if the input is null.
     */
    fun fromJsonList(json: String?): List<String>? {
        if (json == null) {
            return null
        }
        // The file-level token keeps the String element type, which erasure would otherwise drop.
        val type = StringListTypeToken().type
        return gson.fromJson(json, type)
    }

    /**
     * Converts a List<String> to a JSON string for storage in the database.
     * @param list The list of strings to convert.
     * @return The resulting JSON string, or null if the input is null.
     */
    fun toJsonString(list: List<String>?): String? {
        // Null stays null both ways, so a missing column never becomes an empty list.
        return if (list == null) null else gson.toJson(list)
    }
}

/**
 * TypeToken helper class required by Gson to deserialize generic types like List<String>.
 */
private class StringListTypeToken : TypeToken<List<String>>()
