/*
 * A serializable category with an id, a name and a nullable list of mod items.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import java.io.Serializable

data class CategoryDetailModel(
    var id: Int,
    var name:String,
    var items:List<ModItemModel>?):Serializable
