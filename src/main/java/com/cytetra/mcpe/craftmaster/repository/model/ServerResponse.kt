/*
 * Generic reply envelope holding an integer status, an optional message and a nullable payload of
 * any type T.
 */
package com.cytetra.mcpe.craftmaster.repository.model

data class ServerResponse<T>(
        var status: Int,
        var message: String?,
        var data: T?
)
