/*
 * Gson deserializer for one featured section. It copies the header fields, then decodes the items
 * array as categories or as skin items depending on type, handing each element back to Gson
 * through the context.
 */
package com.cytetra.mcpe.craftmaster.repository.api.adapter

import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import app.contextutil.optJsonInt
import app.contextutil.optJsonString
import java.lang.reflect.Type

class SkinFeaturedItemAdapter : JsonDeserializer<SkinFeaturedItemModel> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SkinFeaturedItemModel? {
        // Null or non-object input gives null instead of an error.
        if (json == null || !json.isJsonObject) return null
        val jsonObject = json.asJsonObject

        val type = jsonObject.optJsonString("type", defaultVal = "")!!
        val data = SkinFeaturedItemModel(type)
        data.title = jsonObject.optJsonString("title")
        data.dataType = jsonObject.optJsonString("data_type")
        data.seeAllListApi = jsonObject.optJsonString("see_all_list_api")
        data.seeAllPageApi = jsonObject.optJsonString("see_all_page_api")
        data.cateId = jsonObject.optJsonInt("cate_id")

        // With no items key, the section keeps only its header fields and neither list is
        // assigned.
        if (!jsonObject.has("items")) return data
        // getAsJsonArray throws IllegalStateException when items is present but is not an array,
        // and that includes JSON null.
        val jsonArr = jsonObject["items"].asJsonArray
        // Example: type tag_list with two entries fills categories with two CategoryModel values
        // and leaves items unset. Any other type takes the SkinItemModel path below.
        if (data.type == "tag_list") {
            val categories = mutableListOf<CategoryModel>()
            val modelType = object : TypeToken<CategoryModel>() {}.type
            jsonArr.forEach {
                // Elements that deserialize to null are skipped, and a null context leaves the
                // list empty.
                context?.deserialize<CategoryModel>(it, modelType)?.let { it1 ->
                    categories.add(it1)
                }
            }
            data.categories = categories
            return data
        }
        val items = mutableListOf<SkinItemModel>()
        val modelType = object : TypeToken<SkinItemModel>() {}.type
        jsonArr.forEach {
            context?.deserialize<SkinItemModel>(it, modelType)?.let { it1 ->
                items.add(it1)
            }
        }
        data.items = items
        return data
    }
}
