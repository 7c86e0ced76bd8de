package app.api

import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.ConversationModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseDataList
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.text.ParseException

/**
 * Each method makes one call through ApiClient and returns null if ApiClient.getInstance() returns
 * null.
 */
class Api : AuthTokenProvider() {
    suspend fun getElvaBex(page: Int, num: Int): ResponseDataList<CategoryModel>? {
        val response = ApiClient.getInstance()?.getSkinsPage(page, num)

        // On an error status, a non-blank error body is parsed into the same model type as a
        // success. If Gson cannot parse it, the result is null. A blank body falls through to the
        // final return.
        if (response != null && !response.isSuccessful) {
            response.errorBody()?.let {

                try {
                    // The error body can be read only once.
                    val errorResponse = it.string()

                    if (errorResponse.isNotBlank()) {
                        val type = object : TypeToken<ResponseDataList<CategoryModel>>() {}.type
                        return try {
                            Gson().fromJson(errorResponse, type)
                        } catch (e: Exception) {
                            null
                        }
                    }
                } catch (e: ParseException) {
                    // handle failure to read error
                    e.printStackTrace()
                }
            }
        }

        // For an unsuccessful response this is whatever body() gives when the status is not a
        // success.
        return response?.body()
    }

    suspend fun getSkinsByTag(
        tag: String, number: String, page: Int,
        num: Int,
    ): ResponseDataList<SkinItemModel>? {
        val response = ApiClient.getInstance()?.getSkinSet(tag, number, page, num)

        if (response != null && !response.isSuccessful) {
            response.errorBody()?.let {

                try {
                    val errorResponse = it.string()

                    if (errorResponse.isNotBlank()) {
                        val type =
                            object : TypeToken<ResponseDataList<SkinItemModel>>() {}.type
                        return try {
                            Gson().fromJson(errorResponse, type)
                        } catch (e: Exception) {
                            null
                        }
                    }
                } catch (e: ParseException) {
                    // handle failure to read error
                    e.printStackTrace()
                }
            }
        }

        return response?.body()
    }
    suspend fun getSkinRelated(
        id: String
    ): ResponseList<SkinItemModel>? {
        val response = ApiClient.getInstance()?.getRelatedSkins(id)

        if (response != null && !response.isSuccessful) {
            response.errorBody()?.let {

                try {
                    val errorResponse = it.string()

                    if (errorResponse.isNotBlank()) {
                        val type = object : TypeToken<ResponseList<SkinItemModel>>() {}.type
                        return try {
                            Gson().fromJson(errorResponse, type)
                        } catch (e: Exception) {
                            null
                        }
                    }
                } catch (e: ParseException) {
                    // handle failure to read error
                    e.printStackTrace()
                }
            }
        }

        return response?.body()
    }
    suspend fun getSkinsByPath(
        path: String
    ): ResponseList<SkinItemModel>? {
        // The leading "/" is dropped so that a base URL ending in "/" does not produce a double
        // slash. For example, base + "/skins" gives base + "skins". The !! throws if
        // CategoryRepository.getInstance() returns null.
        val url = "${CategoryRepository.getInstance()!!.getBaseUrl().orEmpty()}${
            if (path.startsWith("/")) {
                path.substring(1)
            } else
                path
        }"
        val response = ApiClient.getInstance()?.getSkinListByUrl(url)

        if (response != null && !response.isSuccessful) {
            response.errorBody()?.let {

                try {
                    val errorResponse = it.string()

                    if (errorResponse.isNotBlank()) {
                        val type = object : TypeToken<ResponseList<SkinItemModel>>() {}.type
                        return try {
                            Gson().fromJson(errorResponse, type)
                        } catch (e: Exception) {
                            null
                        }
                    }
                } catch (e: ParseException) {
                    // handle failure to read error
                    e.printStackTrace()
                }
            }
        }

        return response?.body()
    }
    suspend fun getSkinsPage(
        path: String,
        page: Int,
        num: Int,
    ): ResponseDataList<SkinItemModel>? {
        val url = "${CategoryRepository.getInstance()!!.getBaseUrl().orEmpty()}${
            if (path.startsWith("/")) {
                path.substring(1)
            } else
                path
        }"

        // If the base URL is null, orEmpty leaves a relative path with no scheme. Such a URL does
        // not parse, and the method returns null without making a request.
        val finalUrl = url.toHttpUrlOrNull()?.newBuilder()

        if (finalUrl == null)
            return null

        // setQueryParameter replaces any existing num or page already in the path. For example,
        // "list?page=1" with page=3 and num=20 becomes "list?num=20&page=3".
        finalUrl.setQueryParameter("num", num.toString())
        finalUrl.setQueryParameter("page", page.toString())

        val response = ApiClient.getInstance()?.getPagedSkinsByUrl(finalUrl.build().toString())

        if (response != null && !response.isSuccessful) {
            response.errorBody()?.let {
                try {
                    val errorResponse = it.string()

                    if (errorResponse.isNotBlank()) {
                        val type =
                            object : TypeToken<ResponseDataList<SkinItemModel>>() {}.type
                        return try {
                            Gson().fromJson(errorResponse, type)
                        } catch (e: Exception) {
                            null
                        }
                    }
                } catch (e: ParseException) {
                    // handle failure to read error
                    e.printStackTrace()
                }
            }
        }

        return response?.body()
    }

    suspend fun getSupportMessage(
        offset: Int, number: Int,
    ): ServerResponse<ConversationModel>? {
        val response = ApiClient.getInstance()?.getAdminConversations(offset, number)

        // This parses the error body into the same ServerResponse shape as a successful reply.
        if (response != null && !response.isSuccessful) {
            response.errorBody()?.let {

                try {
                    val errorResponse = it.string()

                    if (errorResponse.isNotBlank()) {
                        val type = object : TypeToken<ServerResponse<ConversationModel>>() {}.type
                        return try {
                            Gson().fromJson(errorResponse, type)
                        } catch (e: Exception) {
                            null
                        }
                    }
                } catch (e: ParseException) {
                    // handle failure to read error
                    e.printStackTrace()
                }
            }
        }

        return response?.body()
    }
}
