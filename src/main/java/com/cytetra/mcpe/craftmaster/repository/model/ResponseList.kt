/*
 * Same envelope as the other responses, but the payload is a nullable plain list of T.
 */
package com.cytetra.mcpe.craftmaster.repository.model

data class ResponseList<T>(
        var status: Int,
        var message: String?,
        var data: List<T>?
)
