package app.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the signed-in user's credential to a request that carries none.
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = AuthTokenProvider().getAuthorizationHeader()
        if (token.isBlank() || request.header("Authorization") != null) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Authorization", token).build())
    }
}
