package app.repository

import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Converter for storing a List<ModItemModel> in a database column as a JSON string.
 * This allows a list of complex objects to be stored within a single column.
 */
class ModItemListConverter {

    /**
     * Created on the first conversion and reused by this converter afterwards.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * TypeToken to help Gson with deserializing a List<ModItemModel>.
     */
    private class ModItemListTypeToken : TypeToken<List<ModItemModel>>()

    /**
     * Converts a JSON string back to a List<ModItemModel>.
     * @param json The JSON string from the database.
     * @return The deserialized list of ModItemModel objects, or null if the input is null.
     */
    fun fromJsonList(json: String?): List<ModItemModel>? {
        /**
         * A null column value maps to a null list, not an empty one.
         */
        if (json == null) {
            return null
        }
        val type = ModItemListTypeToken().type
        return gson.fromJson(json, type)
    }

    /**
     * Converts a List<ModItemModel> to a JSON string.
     * @param list The list of ModItemModel objects to convert.
     * @return The resulting JSON string, or null if the input list is null.
     */
    fun toJsonString(list: List<ModItemModel>?): String? {
        // A null list is stored as a null column value, matching fromJsonList.
        if (list == null) {
            return null
        }
        return gson.toJson(list)
    }
}
