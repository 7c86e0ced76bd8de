package app.api

import com.cytetra.mcpe.craftmaster.repository.model.BaseModel
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseDataList
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.cytetra.mcpe.craftmaster.repository.model.avatarCollectionToUrl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.text.ParseException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Each call returns the parsed body on success; on failure it tries to read the error body as the
 * same envelope type, so server error messages reach the caller. It returns null when
 * ApiClient.instance is null.
 */
class Api : AuthTokenProvider() {

    suspend fun updateUserProfile(
        username: String?,
        realm: String?,
        server: String?,
        discord: String?,
        displayName: String?,
        file: File?,
        avatarCollection: String?
    ): ServerResponse<UserModel>? {
        // Each field becomes a part only when its argument is non-null; otherwise null is passed
        // for that part.
        var mFile: MultipartBody.Part? = null
        file?.let {
            // The file is sent under the "avatar" form field with its own file name and an
            // image/jpg media type.
            val requestBody = RequestBody.create(MediaType.parse("image/jpg"), it)
            mFile = MultipartBody.Part.createFormData("avatar", it.name, requestBody)
        }

        var mcUsername: MultipartBody.Part? = null
        username?.let {
            mcUsername = MultipartBody.Part.createFormData("mc_username", it)
        }
        var mcRealm: MultipartBody.Part? = null
        realm?.let {
            mcRealm = MultipartBody.Part.createFormData("mc_realm", it)
        }
        var mcServer: MultipartBody.Part? = null
        server?.let {
            mcServer = MultipartBody.Part.createFormData("mc_server", it)
        }
        var mDisplayName: MultipartBody.Part? = null
        displayName?.let {
            mDisplayName = MultipartBody.Part.createFormData("display_name", it)
        }
        var mDiscord: MultipartBody.Part? = null
        discord?.let {
            mDiscord = MultipartBody.Part.createFormData("discord_id", it)
        }

        var mAvatarCollection: MultipartBody.Part? = null
        avatarCollection?.let {
            // An empty avatarCollection sends no avatar_path part, just as null does; otherwise
            // the value is turned into a URL by avatarCollectionToUrl first.
            if (it.isNotEmpty()) {
                mAvatarCollection = MultipartBody.Part.createFormData("avatar_path", avatarCollectionToUrl(it))
            }
        }

        // A null ApiClient.instance makes response null, and the method returns null.
        val response = ApiClient.instance?.updateUser(
            mcUsername,
            mcRealm,
            mcServer,
            mDiscord,
            mDisplayName,
            mFile,
            mAvatarCollection
        )

        // A failed call may still carry a response of the same shape in its error body
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                // string() consumes the error body, so it is read once and reused.
                val errorBody = response.errorBody()?.string()
                if (!errorBody.isNullOrBlank()) {
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // ServerResponse<UserModel> and not a raw ServerResponse.
                    val type = object : TypeToken<ServerResponse<UserModel>>() {}.type
                    // A malformed error body yields null instead of throwing.
                    return try {
                        Gson().fromJson(errorBody, type)
                    } catch (ex: Exception) {
                        null
                    }
                }
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
        }
        // For an unsuccessful response with a blank error body, body() is null in Retrofit, so
        // null is returned.
        return response?.body()
    }

    suspend fun getCommentsSkin(
        skinId: String,
        page: Int,
        perPage: Int
    ): ResponseDataList<CommentModel>? {
        val response = ApiClient.instance?.getSkinComments(skinId, page, perPage)
        // Same error-body handling as updateUserProfile, written as a nested check.
        if(response != null) {
            if (!response.isSuccessful && response.errorBody() != null) {
                try {
                    val errorBody = response.errorBody()?.string()
                    if (!errorBody.isNullOrBlank()) {
                        val type =
                            object : TypeToken<ResponseDataList<CommentModel>>() {}.type
                        return try {
                            Gson().fromJson(errorBody, type)
                        } catch (ex: Exception) {
                            null
                        }
                    }
                } catch (ex: ParseException) {
                    ex.printStackTrace()
                }
            }
        }
        return response?.body()
    }

    suspend fun uploadFcmToken(token: String): ServerResponse<BaseModel>? {
        // The token is sent unchanged; the result is parsed the same way as the other calls.
        val response = ApiClient.instance?.registerNotificationToken(token)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response.errorBody()?.string()
                if (!errorBody.isNullOrBlank()) {
                    val type = object : TypeToken<ServerResponse<BaseModel>>() {}.type
                    return try {
                        Gson().fromJson(errorBody, type)
                    } catch (ex: Exception) {
                        null
                    }
                }
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
        }
        return response?.body()
    }

    suspend fun getItemDetail(uuid: String): ServerResponse<ModItemModel>? {
        val response = ApiClient.instance?.getItemByUuid(uuid)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response.errorBody()?.string()
                if (!errorBody.isNullOrBlank()) {
                    val type = object : TypeToken<ServerResponse<ModItemModel>>() {}.type
                    return try {
                        Gson().fromJson(errorBody, type)
                    } catch (ex: Exception) {
                        null
                    }
                }
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
        }
        return response?.body()
    }

    suspend fun getItemDetailById(itemId: Int): ServerResponse<ModItemModel>? {
        // Same as getItemDetail, but the item is looked up by numeric id rather than by uuid.
        val response = ApiClient.instance?.getItem(itemId)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response.errorBody()?.string()
                if (!errorBody.isNullOrBlank()) {
                    val type = object : TypeToken<ServerResponse<ModItemModel>>() {}.type
                    return try {
                        Gson().fromJson(errorBody, type)
                    } catch (ex: Exception) {
                        null
                    }
                }
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
        }
        return response?.body()
    }

    suspend fun getItemRelated(itemId: String): ResponseList<ModItemModel>? {
        val response = ApiClient.instance?.getRelatedItems(itemId)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response.errorBody()?.string()
                if (!errorBody.isNullOrBlank()) {
                    val type = object : TypeToken<ResponseList<ModItemModel>>() {}.type
                    return try {
                        Gson().fromJson(errorBody, type)
                    } catch (ex: Exception) {
                        null
                    }
                }
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
        }
        return response?.body()
    }

    /**
     * page and perPage are passed through unchecked; `type` and `tag` both go into the request.
     */
    suspend fun getItemsByTag(type: String, tag: String, page: Int, perPage: Int): ResponseDataList<ModItemModel>? {
        val response = ApiClient.instance?.getTagItems(type, tag, page, perPage)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response.errorBody()?.string()
                if (!errorBody.isNullOrBlank()) {
                    // Named mType because the parameter `type` is already in scope here.
                    val mType = object : TypeToken<ResponseDataList<ModItemModel>>() {}.type
                    return try {
                        Gson().fromJson(errorBody, mType)
                    } catch (ex: Exception) {
                        null
                    }
                }
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
        }
        return response?.body()
    }

}
