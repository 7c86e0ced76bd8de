/*
 * Pairs a Long id with an optional uuid.
 */
package com.cytetra.mcpe.craftmaster.repository.model

data class BaseModel(
    var id: Long
){
    /**
     * Declared in the body, so generated equals and copy ignore uuid.
     */
    var uuid: String? = null
}
