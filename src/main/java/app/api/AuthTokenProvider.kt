package app.api

import app.repository.CategoryRepository

/**
 * Gives the credential of the signed-in user, sent as the Authorization header.
 */
open class AuthTokenProvider {

    /** The access token as is, or "" when signed out. */
    fun getAuthorizationHeader(): String {
        return CategoryRepository.getInstance().user?.accessToken.orEmpty()
    }
}
