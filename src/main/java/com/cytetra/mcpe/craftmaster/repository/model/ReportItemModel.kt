/*
 * Pairs a numeric id and a name with an optional message that defaults to null.
 */
package com.cytetra.mcpe.craftmaster.repository.model

import java.io.Serializable

data class ReportItemModel(var id: Int, var name: String, var message: String? = null) : Serializable
