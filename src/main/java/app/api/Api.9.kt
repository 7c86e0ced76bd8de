package app.api

import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.MyRequest
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseDataList
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl
import java.text.ParseException

// Repository API calls; on an unsuccessful response with a non-blank error body,
// the error body is parsed into the expected response type instead.
class Api : AuthTokenProvider() {

    /**
     * Read from ApiClient on every access, so each call uses whatever client is current and skips
     * the request entirely while it is null.
     */
    private val catalogApi: CatalogApi?
        get() = ApiClient.instance

    suspend fun getItemsByType(ownerId: Int, type: String, page: Int, num: Int): ResponseDataList<ModItemModel>? {
        val response = catalogApi?.getCategoryItems(ownerId, type, page, num)
        
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                // OkHttp's string() consumes the error body, so it is read once here and must not
                // be read again.
                val restoredJson = response.errorBody()?.string()

                if (!restoredJson.isNullOrBlank()) {
                    // The anonymous TypeToken subclass keeps the generic argument at runtime; a
                    // plain class literal would lose ModItemModel to erasure.
                    val responseListType = object : TypeToken<ResponseDataList<ModItemModel>>() {}.type

                    return try {
                        // If the error body is not valid JSON for this type, the method returns
                        // null rather than falling through to body().
                        Gson().fromJson(restoredJson, responseListType)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        // Also null when catalogApi is null, or when the call failed with a blank error body,
        // since Retrofit's body() is null for unsuccessful responses.
        return response?.body()
    }

    /**
     * Uses the same error-body fallback as getItemsByType.
     */
    suspend fun getItemsByUserPlayed(id: Long, page: Int, num: Int): ResponseDataList<ModItemModel>? {
        val response = catalogApi?.getInstalledItems(id, page, num)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val restoredJson = response.errorBody()?.string()

                if (!restoredJson.isNullOrBlank()) {
                    val responseListType = object : TypeToken<ResponseDataList<ModItemModel>>() {}.type

                    return try {
                        Gson().fromJson(restoredJson, responseListType)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return response?.body()
    }

    suspend fun getModItemsByPath(next: String): ResponseList<ModItemModel>? {
        // Requires CategoryRepository to be initialised; the !! throws otherwise. With no base URL
        // set, the path is used on its own.
        val baseUrl = CategoryRepository.getInstance()!!.getBaseUrl() ?: ""
        // One leading slash is dropped so a base URL ending in "/" joins without a double slash,
        // e.g. base ".../api/" with "/items" gives ".../api/items".
        val sanitizedNext = if (next.startsWith("/")) next.substring(1) else next
        val url = "$baseUrl$sanitizedNext"

        val response = catalogApi?.getItemListByUrl(url)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val restoredJson = response.errorBody()?.string()

                if (!restoredJson.isNullOrBlank()) {
                    val responseListType = object : TypeToken<ResponseList<ModItemModel>>() {}.type

                    return try {
                        Gson().fromJson(restoredJson, responseListType)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return response?.body()
    }

    suspend fun getModItemsPage(path: String, page: Int, num: Int): ResponseDataList<ModItemModel>? {
        val baseUrl = CategoryRepository.getInstance()!!.getBaseUrl() ?: ""
        val sanitizedPath = if (path.startsWith("/")) path.substring(1) else path
        val url = "$baseUrl$sanitizedPath"

        // A URL that HttpUrl cannot parse, such as a bare relative path, returns null before any
        // request is sent.
        val urlBuilder = HttpUrl.parse(url)?.newBuilder() ?: return null
        // setQueryParameter replaces existing values, so a path already carrying "page=1" is sent
        // with the requested page instead, e.g. page=3.
        urlBuilder.setQueryParameter("num", num.toString())
        urlBuilder.setQueryParameter("page", page.toString())

        val finalUrl = urlBuilder.build().toString()

        val response = catalogApi?.getPagedItemsByUrl(finalUrl)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val restoredJson = response.errorBody()?.string()
                if (!restoredJson.isNullOrBlank()) {
                    val responseListType = object : TypeToken<ResponseDataList<ModItemModel>>() {}.type
                    return try {
                        Gson().fromJson(restoredJson, responseListType)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        return response?.body()
    }

    /**
     * The error body is parsed as ServerResponse<RequestModel> because the method has a single
     * declared return type.
     */
    suspend fun getRequest(requestId: Int): ServerResponse<RequestModel>? {
        val response = catalogApi?.getRequest(requestId)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val restoredJson = response.errorBody()?.string()

                if (!restoredJson.isNullOrBlank()) {
                    val responseListType = object : TypeToken<ServerResponse<RequestModel>>() {}.type

                    return try {
                        Gson().fromJson(restoredJson, responseListType)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return response?.body()
    }

    suspend fun getRequestFollowedItems(userId: String): ServerResponse<MyRequest>? {
        val response = catalogApi?.getMyRequests(userId)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val restoredJson = response.errorBody()?.string()

                if (!restoredJson.isNullOrBlank()) {
                    val responseListType = object : TypeToken<ServerResponse<MyRequest>>() {}.type

                    return try {
                        Gson().fromJson(restoredJson, responseListType)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return response?.body()
    }

    suspend fun getRequestItems(cursor: Int, limit: Int): ResponseDataList<RequestModel>? {
        val response = catalogApi?.getRequests(cursor, limit)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val restoredJson = response.errorBody()?.string()

                if (!restoredJson.isNullOrBlank()) {
                    val responseListType = object : TypeToken<ResponseDataList<RequestModel>>() {}.type

                    return try {
                        Gson().fromJson(restoredJson, responseListType)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return response?.body()
    }
}
