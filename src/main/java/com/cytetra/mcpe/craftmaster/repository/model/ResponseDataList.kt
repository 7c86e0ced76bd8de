/*
 * Wraps a server reply as an integer status, an optional message and an optional DataList payload.
 */
package com.cytetra.mcpe.craftmaster.repository.model

data class ResponseDataList<T>(
        var status: Int,
        var message: String?,
        var data: DataList<T>?
)
