/*
 * Handles the responses that OkHttp passes to its authenticator by parsing the body's status, and
 * only when that status is 4000 does it refresh the access token and retry the request with the
 * new Authorization header. The refresh stores the token on the repository's user and in the
 * cache. If no token comes back, the main activity is told the token expired and the request is
 * not retried.
 */
package app.api

import app.repository.CategoryRepository
import app.repository.DataCacheRepository
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.cytetra.mcpe.craftmaster.screen.MainActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class AppAuthentication : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        // peekBody copies at most 2048 bytes and leaves the original body readable.
        val body = response.peekBody(2048L).string()
        var parsedResponse: ServerResponse<String>? = null
        try {
            parsedResponse = Gson().fromJson(body,ServerResponseStringType().type)
        }catch (ignore:Exception) {
        }
        if (parsedResponse?.status != 4000) {
            return null
        }

        // runBlocking bridges OkHttp's blocking callback and the suspend refresh call.
        return runBlocking {
            val newToken = refreshAccessToken()
            if (newToken.isNullOrBlank()) {
                MainActivity.getActivityRef()?.get()?.onTokenExpired()
                return@runBlocking null
            }
            response.request.newBuilder()
                .header("Authorization", newToken)
                .build()
        }
    }

    private suspend fun refreshAccessToken(): String? {
        // This client is built without the authenticator, so a rejected refresh does not re-enter
        // authenticate.
        val apiClient = ApiClient.createService(false)
        val body = apiClient.refreshToken().body()
        val newToken = body?.data?.accessToken
        if (newToken.isNullOrBlank()) return null

        CategoryRepository.getInstance().user?.accessToken = newToken
        DataCacheRepository.getInstance()?.setUser(CategoryRepository.getInstance().user)
        return body?.data?.accessToken
    }

    private class ServerResponseStringType : TypeToken<ServerResponse<String>>()
}
