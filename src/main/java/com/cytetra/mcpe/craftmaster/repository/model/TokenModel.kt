/*
 * Wraps one token string; two TokenModel instances are equal exactly when their token strings are
 * equal, and they hash the same way.
 */
package com.cytetra.mcpe.craftmaster.repository.model

data class TokenModel(
    var token: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TokenModel) return false

        if (token != other.token) return false

        return true
    }

    override fun hashCode(): Int {
        return token.hashCode()
    }
}
