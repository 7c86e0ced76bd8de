package app.api

import com.cytetra.mcpe.craftmaster.repository.model.BaseModel
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseDataList
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.text.ParseException
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Each call returns null when ApiClient.instance is null, and a failed call's parsed error body
 * when it can be read as the same model type.
 */
class Api : AuthTokenProvider() {

    // -----------------------
    // SKIN
    // -----------------------
    suspend fun unlikeSkin(skinId: String): ServerResponse<BaseModel>? {

        val response = ApiClient.instance?.unlikeSkin(skinId)
        // A failed call with a non-blank error body returns that body parsed instead
        if (response != null) {
            if (!response.isSuccessful && response.errorBody() != null) {
                try {
                    // The error body stream can be read only once, so it is read here and kept in
                    // a local.
                    val error = response.errorBody()?.string()
                    if (error != null && !error.isBlank()) {
                        var result: ServerResponse<BaseModel>? = null
                        try {
                            // The anonymous TypeToken subclass keeps the generic arguments at
                            // runtime, so Gson builds the nested model instead of plain maps.
                            val ID = object : TypeToken<ServerResponse<BaseModel>>() {}.type
                            result = Gson().fromJson(error, ID)
                        } catch (e: Exception) {
                        }
                        // If Gson throws, result stays null, so an unparseable error body yields
                        // null rather than an exception.
                        return result
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        // A failed call with a blank error body ends here too, where body() is null for an
        // unsuccessful Retrofit response.
        return response?.body() as ServerResponse<BaseModel>?
    }

    // -----------------------
    // COLLECTION
    // -----------------------

    suspend fun getCollectionDetailById(id: Long): ServerResponse<TalmeTroModel>? {

        val response = ApiClient.instance?.getNewCollection(id)
        if (response != null) {
            if (!response.isSuccessful && response.errorBody() != null) {
                try {
                    val error = response.errorBody()?.string()
                    if (error != null && !error.isBlank()) {
                        var result: ServerResponse<TalmeTroModel>? = null
                        try {
                            val ID = object : TypeToken<ServerResponse<TalmeTroModel>>() {}.type
                            result = Gson().fromJson(error, ID)
                        } catch (e: Exception) {
                        }
                        return result
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body() as ServerResponse<TalmeTroModel>?
    }

    /**
     * Partial update: only arguments that are set go into the request map, so null means "leave
     * unchanged".
     */
    suspend fun updateCollection(
        collectionId: String,
        name: String?,
        description: String?,
        tags: String?,
        data: List<*>?,
        images: List<String>?,
        hasPublic: Boolean?
    ): ServerResponse<BaseModel>? {

        val mutableMap: MutableMap<String, Any?> = HashMap()
        // An empty name is treated like null and not sent, unlike the other strings; name "" and
        // description "" send only {"description": ""}.
        if (name != null && name.length > 0) {
            mutableMap["name"] = name
        }
        if (description != null) {
            mutableMap["description"] = description
        }
        if (tags != null) {
            mutableMap["tags"] = tags
        }
        if (data != null) {
            mutableMap["data"] = data
        }
        if (images != null) {
            mutableMap["images"] = images
        }
        // Sent under the key "has_public", so false is sent as an explicit value and only null
        // omits it.
        if (hasPublic != null) {
            mutableMap["has_public"] = hasPublic
        }

        val response = ApiClient.instance?.updateCollection(collectionId, mutableMap)

        if (response != null) {
            if (!response.isSuccessful && response.errorBody() != null) {
                try {
                    val error = response.errorBody()?.string()
                    if (error != null && !error.isBlank()) {
                        var result: ServerResponse<BaseModel>? = null
                        try {
                            val ID = object : TypeToken<ServerResponse<BaseModel>>() {}.type
                            result = Gson().fromJson(error, ID)
                        } catch (e: Exception) {
                        }
                        return result
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body() as ServerResponse<BaseModel>?
    }

    /**
     * page and pageSize are passed through unchanged; any range check is left to the server.
     */
    suspend fun getCommentsItem(id: String, page: Int, pageSize: Int): ResponseDataList<CommentModel>? {

        val response = ApiClient.instance?.getItemComments(id, page, pageSize)

        if (response != null) {
            if (!response.isSuccessful && response.errorBody() != null) {
                try {
                    val error = response.errorBody()?.string()
                    if (error != null && !error.isBlank()) {
                        var result: ResponseDataList<CommentModel>? = null
                        try {
                            val ID = object : TypeToken<ResponseDataList<CommentModel>>() {}.type
                            result = Gson().fromJson(error, ID)
                        } catch (e: Exception) {
                        }
                        return result
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body() as ResponseDataList<CommentModel>?
    }

    suspend fun getCommentsItemCollection(id: String, page: Int, pageSize: Int): ResponseDataList<CommentModel>? {

        val response = ApiClient.instance?.getCollectionComments(id, page, pageSize)

        if (response != null) {
            if (!response.isSuccessful && response.errorBody() != null) {
                try {
                    val error = response.errorBody()?.string()
                    if (error != null && !error.isBlank()) {
                        var result: ResponseDataList<CommentModel>? = null
                        try {
                            val ID = object : TypeToken<ResponseDataList<CommentModel>>() {}.type
                            result = Gson().fromJson(error, ID)
                        } catch (e: Exception) {
                        }
                        return result
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body() as ResponseDataList<CommentModel>?
    }

    // -----------------------
    // USER COVER
    // -----------------------

    suspend fun updateUserCover(file: File?): ServerResponse<UserModel>? {

        // With a null file, multiPart stays null and is still passed to uploadCover.
        var multiPart: MultipartBody.Part? = null
        if (file != null) {
            // The media type is always "image/jpg", whatever the file's real format or extension.
            val requestBody = RequestBody.create(
                MediaType.parse("image/jpg"),
                file
            )
            // The form field is "cover" and the upload keeps the local file name.
            multiPart = MultipartBody.Part.createFormData("cover", file.name, requestBody)
        }

        val response = ApiClient.instance?.uploadCover(multiPart)

        if (response != null) {
            if (!response.isSuccessful && response.errorBody() != null) {
                try {
                    val error = response.errorBody()?.string()
                    if (error != null && !error.isBlank()) {
                        var result: ServerResponse<UserModel>? = null
                        try {
                            val ID = object : TypeToken<ServerResponse<UserModel>>() {}.type
                            result = Gson().fromJson(error, ID)
                        } catch (e: Exception) {
                        }
                        return result
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body() as ServerResponse<UserModel>?
    }

    /**
     * Same handling as getCommentsItem, but the request id is an Int rather than a String.
     */
    suspend fun getCommentsRequest(id: Int, page: Int, pageSize: Int): ResponseDataList<CommentModel>? {

        val response = ApiClient.instance?.getRequestComments(id, page, pageSize)

        if (response != null) {
            if (!response.isSuccessful && response.errorBody() != null) {
                try {
                    val error = response.errorBody()?.string()
                    if (error != null && !error.isBlank()) {
                        var result: ResponseDataList<CommentModel>? = null
                        try {
                            val ID = object : TypeToken<ResponseDataList<CommentModel>>() {}.type
                            result = Gson().fromJson(error, ID)
                        } catch (e: Exception) {
                        }
                        return result
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body() as ResponseDataList<CommentModel>?
    }

}
