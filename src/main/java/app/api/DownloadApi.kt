package app.api

import app.repository.CategoryRepository
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Downloads a file from an absolute URL; the body is streamed, so the caller reads and closes it.
 */
interface DownloadApi {

    @Streaming
    @GET
    suspend fun downloadFile(
        @Header("Authorization") authorization: String,
        @Url url: String,
    ): Response<ResponseBody>

    companion object FACTORY {
        fun create(): DownloadApi {
            return Retrofit.Builder()
                .baseUrl(CategoryRepository.getInstance().baseUrl!!)
                .build()
                .create(DownloadApi::class.java)
        }
    }
}
