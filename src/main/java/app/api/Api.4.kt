package app.api

import com.cytetra.mcpe.craftmaster.repository.model.BaseModel
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.ConversationMessageModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Response
import java.text.ParseException

/**
 * Each call returns the parsed body on success. On an HTTP error it returns the error body parsed
 * into the same type, so callers can read the server's message. It returns null when there is no
 * client instance, the error body is blank, or the error body does not parse.
 */
class Api : AuthTokenProvider() {
    suspend fun searchSkins(query: String): ResponseList<SkinItemModel>? {

        // A null result, when there is no client instance, skips the error branch and returns null
        // here.
        val result = ApiClient.getInstance()?.searchSkins(query)

        // Handle error
        if (result?.isSuccessful != true && result?.errorBody() != null) {
            try {
                // string() consumes the error stream, so the error body can be read only once per
                // response.
                val errorData = result.errorBody()?.string()
                if (!errorData.isNullOrBlank()) {

                    return try {
                        // The anonymous TypeToken subclass keeps the generic arguments that
                        // erasure would drop, so Gson builds the nested item type instead of plain
                        // maps.
                        val type = object : TypeToken<ResponseList<SkinItemModel>?>() {}.type
                        Gson().fromJson<ResponseList<SkinItemModel>?>(errorData, type)
                    } catch (e: Exception) {
                        // Malformed error JSON comes back as null rather than as an exception.
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        // On an error response with a blank body this is null, since Retrofit fills body() only
        // for successful responses.
        return result?.body()
    }

    suspend fun sendCommentCollection(
        slug: String,
        message: String
    ): ServerResponse<CommentModel>? {
        val result =
            ApiClient.getInstance()?.commentCollection(slug, hashMapOf("text" to message))

        // Handle error
        if (result?.isSuccessful != true && result?.errorBody() != null) {
            try {
                val errorData = result.errorBody()?.string()
                if (!errorData.isNullOrBlank()) {

                    return try {
                        val type = object : TypeToken<ServerResponse<CommentModel>?>() {}.type
                        Gson().fromJson<ServerResponse<CommentModel>?>(errorData, type)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return result?.body()
    }

    suspend fun sendCommentItem(slug: String, commentText: String): ServerResponse<CommentModel>? {
        val result = ApiClient.getInstance()
            ?.commentItem(slug, hashMapOf("text" to commentText))

        // Handle error
        if (result?.isSuccessful != true && result?.errorBody() != null) {
            try {
                val errorData = result.errorBody()?.string()
                if (!errorData.isNullOrBlank()) {

                    return try {
                        val type = object : TypeToken<ServerResponse<CommentModel>?>() {}.type
                        Gson().fromJson<ServerResponse<CommentModel>?>(errorData, type)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return result?.body()
    }

    suspend fun sendCommentRequest(requestId: Int, message: String): ServerResponse<BaseModel>? {
        val result = ApiClient.getInstance()?.commentRequest(requestId, message)

        // Handle error
        if (result?.isSuccessful != true && result?.errorBody() != null) {
            try {
                val errorData = result.errorBody()?.string()
                if (!errorData.isNullOrBlank()) {

                    return try {
                        val type = object : TypeToken<ServerResponse<BaseModel>?>() {}.type
                        Gson().fromJson<ServerResponse<BaseModel>?>(errorData, type)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return result?.body()
    }

    suspend fun sendCommentSkin(slug: String, message: String): ServerResponse<CommentModel>? {
        val result =
            ApiClient.getInstance()?.commentSkin(slug, hashMapOf("text" to message))

        // Handle error
        if (result?.isSuccessful != true && result?.errorBody() != null) {
            try {
                val errorData = result.errorBody()?.string()
                if (!errorData.isNullOrBlank()) {

                    return try {
                        val type = object : TypeToken<ServerResponse<CommentModel>?>() {}.type
                        Gson().fromJson<ServerResponse<CommentModel>?>(errorData, type)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return result?.body()
    }

    suspend fun sendConversationMessage(
        conversationId: Int,
        content: String
    ): ServerResponse<ConversationMessageModel>? {
        val result = ApiClient.getInstance()?.sendConversationMessage(conversationId, content)

        // Handle error
        if (result?.isSuccessful != true && result?.errorBody() != null) {
            try {
                val errorData = result.errorBody()?.string()
                if (!errorData.isNullOrBlank()) {
                    return try {
                        val type = object : TypeToken<ServerResponse<ConversationMessageModel>?>() {}.type
                        Gson().fromJson<ServerResponse<ConversationMessageModel>?>(errorData, type)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        return result?.body()
    }

    /**
     * Unlike the other calls, this one handles no errors. The raw response is returned as is, so
     * the caller must check isSuccessful and close the body.
     */
    suspend fun postContent(url: String, content: String): Response<ResponseBody> {
        return DynamicApi.FACTORY
            .create()
            .postDynamic(url, hashMapOf("content" to content))
    }

    suspend fun collectionCloned(uid: String): ServerResponse<BaseModel>? {
        // This follows the same error path as the calls above, with the error body parsed as
        // ServerResponse<BaseModel>.
        val result = ApiClient.getInstance()?.cloneCollection(uid)

        if (result?.isSuccessful != true && result?.errorBody() != null) {
            try {
                val errorData = result.errorBody()?.string()
                if (!errorData.isNullOrBlank()) {

                    return try {
                        val type = object : TypeToken<ServerResponse<BaseModel>?>() {}.type
                        Gson().fromJson<ServerResponse<BaseModel>?>(errorData, type)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return result?.body()
    }

}
