package app.api

import com.cytetra.mcpe.craftmaster.repository.model.BaseModel
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.ParseException
import retrofit2.Response

// Suspend wrappers around the API service. When a call fails with a non-blank
// error body, that body is parsed as a ServerResponse and returned instead.
object Api : AuthTokenProvider() {

    suspend fun collectionShared(id: String): ServerResponse<BaseModel>? {
        // When ApiClient.instance is null, no request is made and the method returns null, the
        // same as a failure with no readable body.
        val client = ApiClient.instance
        val response = client?.shareCollection(id)

        // Only a failed response with an error body takes this branch. Successful responses go
        // straight to body().
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                // Reading the error body consumes its stream, so it is read once here and kept in
                // a local.
                val errorBodyString = response.errorBody()?.string()
                if (!errorBodyString.isNullOrBlank()) {
                    // The anonymous TypeToken subclass keeps the ServerResponse<BaseModel> type
                    // argument at runtime, so Gson can build the generic type.
                    val listType = object : TypeToken<ServerResponse<BaseModel>>() {}.type
                    // A malformed error body becomes null here through runCatching. The method
                    // then returns null instead of falling through to body().
                    val errorBody =
                        runCatching { Gson().fromJson<ServerResponse<BaseModel>>(errorBodyString, listType) }.getOrNull()
                    return errorBody
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        // On a failure with a blank error body, Retrofit's body() is null, so the caller gets
        // null.
        return response?.body()
    }

    suspend fun signIn(idToken: String): ServerResponse<UserModel>? {
        val client = ApiClient.instance
        val response = client?.signInWithGoogle(idToken)

        // The same error-body handling as collectionShared, typed as ServerResponse<UserModel>.
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBodyString = response.errorBody()?.string()
                if (!errorBodyString.isNullOrBlank()) {
                    val listType = object : TypeToken<ServerResponse<UserModel>>() {}.type
                    val errorBody =
                        runCatching { Gson().fromJson<ServerResponse<UserModel>>(errorBodyString, listType) }.getOrNull()
                    return errorBody
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return response?.body()
    }

    suspend fun createCollection(
        name: String,
        description: String?,
        tags: String?,
        data: List<Any>?,
        images: List<String>?,
        hasPublic: Boolean
    ): ServerResponse<BaseModel>? {
        val client = ApiClient.instance
        // Only name and has_public are always sent. The other keys are left out entirely when
        // null, blank or empty, so the server never gets an empty value for them.
        val fieldsMap = hashMapOf<String, Any>()
        fieldsMap["name"] = name
        if (!description.isNullOrBlank()) {
            fieldsMap["description"] = description
        }
        if (!tags.isNullOrBlank()) {
            fieldsMap["tags"] = tags
        }
        // An empty list is treated like null and leaves the key out.
        if (!data.isNullOrEmpty()) {
            fieldsMap["data"] = data
        }
        if (!images.isNullOrEmpty()) {
            fieldsMap["images"] = images
        }
        fieldsMap["has_public"] = hasPublic

        val response = client?.createCollection(fieldsMap)

        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBodyString = response.errorBody()?.string()
                if (!errorBodyString.isNullOrBlank()) {
                    val listType = object : TypeToken<ServerResponse<BaseModel>>() {}.type
                    val errorBody =
                        runCatching { Gson().fromJson<ServerResponse<BaseModel>>(errorBodyString, listType) }.getOrNull()
                    return errorBody
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return response?.body()
    }

    /**
     * The failure handling matches collectionShared, parsed as ServerResponse<SkinItemModel>.
     */
    suspend fun peltaRio(id: String): ServerResponse<SkinItemModel>? {
        val client = ApiClient.instance
        val response = client?.getSkin(id)

        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBodyString = response.errorBody()?.string()
                if (!errorBodyString.isNullOrBlank()) {
                    val listType = object : TypeToken<ServerResponse<SkinItemModel>>() {}.type
                    val errorBody =
                        runCatching { Gson().fromJson<ServerResponse<SkinItemModel>>(errorBodyString, listType) }.getOrNull()
                    return errorBody
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return response?.body()
    }

    suspend fun createNewRequest(type: Int, requestText: String, description: String): ServerResponse<RequestModel>? {
        val client = ApiClient.instance
        // Both texts are trimmed before sending. The client takes the text, then the description,
        // then type, which differs from this method's parameter order.
        val response = client?.createRequest(requestText.trim(), description.trim(), type)

        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBodyString = response.errorBody()?.string()
                if (!errorBodyString.isNullOrBlank()) {
                    val listType = object : TypeToken<ServerResponse<RequestModel>>() {}.type
                    val errorBody =
                        runCatching { Gson().fromJson<ServerResponse<RequestModel>>(errorBodyString, listType) }.getOrNull()
                    return errorBody
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return response?.body()
    }

    /**
     * The error handling matches collectionShared. An unparseable error body yields null.
     */
    suspend fun skinDownloaded(id: String): ServerResponse<BaseModel>? {
        val client = ApiClient.instance
        val response = client?.markSkinDownloaded(id)

        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBodyString = response.errorBody()?.string()
                if (!errorBodyString.isNullOrBlank()) {
                    val listType = object : TypeToken<ServerResponse<BaseModel>>() {}.type
                    val errorBody =
                        runCatching { Gson().fromJson<ServerResponse<BaseModel>>(errorBodyString, listType) }.getOrNull()
                    return errorBody
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return response?.body()
    }

    suspend fun deleteCollection(id: String): ServerResponse<BaseModel>? {
        val client = ApiClient.instance
        val response = client?.deleteCollection(id)

        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBodyString = response.errorBody()?.string()
                if (!errorBodyString.isNullOrBlank()) {
                    val listType = object : TypeToken<ServerResponse<BaseModel>>() {}.type
                    val errorBody =
                        runCatching { Gson().fromJson<ServerResponse<BaseModel>>(errorBodyString, listType) }.getOrNull()
                    return errorBody
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return response?.body()
    }

}
