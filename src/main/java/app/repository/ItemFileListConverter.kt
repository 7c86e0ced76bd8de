package app.repository

import com.cytetra.mcpe.craftmaster.repository.model.ItemFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Converter for storing a List<ItemFile> in a database column as a JSON string.
 * This allows a list of complex objects to be stored within a single column.
 */
class ItemFileListConverter {

    /**
     * Created on the first conversion and reused by this converter afterwards.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * TypeToken to help Gson with deserializing a List<ItemFile>.
     */
    private class ItemFileListTypeToken : TypeToken<List<ItemFile>>()

    /**
     * Converts a JSON string back to a List<ItemFile>.
     * @param json The JSON string from the database.
     * @return The deserialized list of ItemFile objects, or null if the input is null.
     */
    fun fromJsonList(json: String?): List<ItemFile>? {
        /**
         * A null column value maps to a null list, not an empty one.
         */
        if (json == null) {
            return null
        }
        val type = ItemFileListTypeToken().type
        return gson.fromJson(json, type)
    }

    /**
     * Converts a List<ItemFile> to a JSON string.
     * @param list The list of ItemFile objects to convert.
     * @return The resulting JSON string, or null if the input list is null.
     */
    fun toJsonString(list: List<ItemFile>?): String? {
        // A null list is stored as a null column value, matching fromJsonList.
        if (list == null) {
            return null
        }
        return gson.toJson(list)
    }
}
