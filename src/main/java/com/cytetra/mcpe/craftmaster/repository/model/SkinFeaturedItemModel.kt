/*
 * Holds one featured section decoded by Gson: a type, optional title, skin items, categories and
 * see-all list and page links, with JSON keys mapped by SerializedName. Equality skips cateId, so
 * sections differing only by category id are equal and hash alike.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import com.google.gson.annotations.SerializedName

data class SkinFeaturedItemModel(
    var type: String,
    var title: String? = null,
    var items: List<SkinItemModel>? = null,
    @SerializedName("data_type")
    var dataType: String? = null,
    @SerializedName("cate_id")
    var cateId: Int? = null,
    @SerializedName("see_all_list_api")
    var seeAllListApi: String? = null,
    @SerializedName("see_all_page_api")
    var seeAllPageApi: String? = null,
    @SerializedName("categories")
    var categories: List<CategoryModel>? = null,
) {

    /**
     * A null other fails the is check and returns false; the items and categories lists compare
     * element by element using their elements' own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is SkinFeaturedItemModel) {
            return type == other.type &&
                    title  == other.title &&
                    items == other.items &&
                    dataType == other.dataType &&
                    seeAllListApi == other.seeAllListApi &&
                    seeAllPageApi == other.seeAllPageApi &&
                    categories == other.categories
        }
        return false
    }

    // cateId is left out, as in equals
    override fun hashCode(): Int {
        // Each null field adds 0 before the next multiply by 31, so with only type set the hash is
        // type.hashCode() times 31 to the sixth power.
        var result = type.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (items?.hashCode() ?: 0)
        result = 31 * result + (dataType?.hashCode() ?: 0)
        result = 31 * result + (seeAllListApi?.hashCode() ?: 0)
        result = 31 * result + (seeAllPageApi?.hashCode() ?: 0)
        result = 31 * result + (categories?.hashCode() ?: 0)
        return result
    }
}
