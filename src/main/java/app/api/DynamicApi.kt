/*
 * Retrofit service that sends a string-to-string map, written by Gson as a JSON object, to a URL
 * given on each call.
 */
package app.api

import app.repository.CategoryRepository
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Posts a JSON object to an absolute URL and hands back the raw response.
 */
interface DynamicApi {

    @POST
    suspend fun postDynamic(
        @Url url: String,
        @Body body: Map<String, @JvmSuppressWildcards String>,
    ): Response<ResponseBody>

    companion object FACTORY {
        fun create(): DynamicApi {
            // Builds a new Retrofit on every call; the repository's base URL must be set, or the
            // !! throws.
            return Retrofit.Builder()
                .baseUrl(CategoryRepository.getInstance().baseUrl!!)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DynamicApi::class.java)
        }
    }
}
