/*
 * Wraps the server's endpoints as suspend calls that return parsed response models or null. Most
 * methods take the client from ApiClient.instance and make one request. When the response is
 * unsuccessful and carries a non-blank error body, they deserialise that body with a fresh Gson
 * into the same model type the success path returns, so a non-null result does not by itself mean
 * the request succeeded. Several methods first join CategoryRepository's baseUrl with a relative
 * path. postContent and downloadFile instead create a service from a factory per call and return
 * the raw Retrofit Response, the latter with the inherited authorization header.
 */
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
import com.cytetra.mcpe.craftmaster.repository.model.BaseModel
import com.cytetra.mcpe.craftmaster.repository.model.ConversationMessageModel
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroImportData
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import okhttp3.ResponseBody
import retrofit2.Response
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel
import java.io.File
import java.util.HashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import com.cytetra.mcpe.craftmaster.repository.model.avatarCollectionToUrl
import com.cytetra.mcpe.craftmaster.repository.model.MyRequest


/**
 * Each method makes one call through ApiClient and returns null if ApiClient.instance returns
 * null.
 */
class Api : AuthTokenProvider() {
    /**
     * Calls getSkinsPage with page and num. A response outside the 2xx range (isSuccessful false)
     * that has a non-blank error body is deserialised into the same
     * ResponseDataList<CategoryModel> type and returned in place of content, so a non-null result
     * may hold server error data. The methods below repeat this fallback with their own model
     * types, in several syntactic forms.
     */
    suspend fun getElvaBex(page: Int, num: Int): ResponseDataList<CategoryModel>? {
        val response = ApiClient.instance?.getSkinsPage(page, num)

        if (response != null && !response.isSuccessful) {
            response.errorBody()?.let {

                try {
                    // string() drains the one-shot error body, so its text is kept here; a second
                    // read of the same body would not return it again.
                    val errorResponse = it.string()

                    // A blank error body skips parsing and falls through to response.body(), which
                    // Retrofit leaves null for unsuccessful responses, so the method then returns
                    // null.
                    if (errorResponse.isNotBlank()) {
                        val type = object : TypeToken<ResponseDataList<CategoryModel>>() {}.type
                        return try {
                            // Malformed or mismatched JSON makes fromJson throw, and that becomes
                            // null here, which the caller cannot tell apart from a missing client.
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

        // Reached on success, on a null client, and when the error body was absent or blank; only
        // the success case can yield a non-null value.
        return response?.body()
    }

    /**
     * Forwards tag, number, page and num to getSkinSet in that order; number stays a String and is
     * not checked here.
     */
    suspend fun getSkinsByTag(
        tag: String, number: String, page: Int,
        num: Int,
    ): ResponseDataList<SkinItemModel>? {
        val response = ApiClient.instance?.getSkinSet(tag, number, page, num)

        if (response != null && !response.isSuccessful) {
            response.errorBody()?.let {

                // Only ParseException is caught around the read; any other exception from
                // string(), such as an I/O failure while draining the body, leaves this method and
                // reaches the caller.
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
    /**
     * Fetches skins related to one id without paging arguments, so the error fallback parses into
     * the unpaged ResponseList<SkinItemModel> rather than ResponseDataList.
     */
    suspend fun getSkinRelated(
        id: String
    ): ResponseList<SkinItemModel>? {
        val response = ApiClient.instance?.getRelatedSkins(id)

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
    /**
     * Loads a skin list from a path relative to CategoryRepository's baseUrl; the joined string
     * goes to getSkinListByUrl without URL validation, unlike getSkinsPage.
     */
    suspend fun getSkinsByPath(
        path: String
    ): ResponseList<SkinItemModel>? {
        // One leading slash is stripped because nothing else separates the parts: with baseUrl
        // 'x/api/' and path '/skins/top' the result is 'x/api/skins/top'. No slash is inserted, so
        // a baseUrl without a trailing slash is glued straight to the path, and a null baseUrl
        // leaves just the path.
        val url = "${CategoryRepository.getInstance().baseUrl.orEmpty()}${
            if (path.startsWith("/")) {
                path.substring(1)
            } else
                path
        }"
        val response = ApiClient.instance?.getSkinListByUrl(url)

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
    /**
     * Builds a paged URL from the relative path plus page and num, then fetches it with
     * getPagedSkinsByUrl; returns null without any request when the joined string is not a valid
     * URL.
     */
    suspend fun getSkinsPage(
        path: String,
        page: Int,
        num: Int,
    ): ResponseDataList<SkinItemModel>? {
        val url = "${CategoryRepository.getInstance().baseUrl.orEmpty()}${
            if (path.startsWith("/")) {
                path.substring(1)
            } else
                path
        }"

        // toHttpUrlOrNull yields null for anything that is not an absolute http or https URL, for
        // example when baseUrl is null and only the relative path remains.
        val finalUrl = url.toHttpUrlOrNull()?.newBuilder()

        if (finalUrl == null)
            return null

        // setQueryParameter removes existing values before adding, so page or num already in the
        // path are replaced: path '/skins/new?page=1' with page 4 and num 20 becomes
        // '<base>skins/new?num=20&page=4'.
        finalUrl.setQueryParameter("num", num.toString())
        finalUrl.setQueryParameter("page", page.toString())

        // build() produces the encoded URL, and its string form is what the service receives.
        val response = ApiClient.instance?.getPagedSkinsByUrl(finalUrl.build().toString())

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

    /**
     * Passes offset and number to getAdminConversations and returns
     * ServerResponse<ConversationModel>, with the same error-body fallback as above.
     */
    suspend fun getSupportMessage(
        offset: Int, number: Int,
    ): ServerResponse<ConversationModel>? {
        val response = ApiClient.instance?.getAdminConversations(offset, number)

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

    // Calls the API service: fetches unread support messages, a user, home items, collection
    // import data, and item or collection lists. When a response fails, its error body is
    // parsed into the same response type.
    suspend fun getUnreadSupportMessage(conversationId: Int, fromId: String): ResponseList<ConversationMessageModel>? {
        // If ApiClient.instance is null, the call is skipped and the safe call on the return line
        // yields null.
        val response = ApiClient.instance?.getMessagesSince(conversationId, fromId)
        if (response != null && response.isSuccessful == false) {
            val errorBody = response.errorBody()
            if (errorBody != null) {
                try {
                    val value =
                        errorBody.string()
                    if (!value.isNullOrBlank()) {
                        try {
                            // The nullable type arguments in this TypeToken do not reach Gson,
                            // because Kotlin nullability is not part of the Java Type; Gson sees
                            // ResponseList<ConversationMessageModel>, and the declared variable
                            // type is what Kotlin checks.
                            val convertedValue: ResponseList<ConversationMessageModel>? = Gson().fromJson(
                                value,
                                object :
                                    TypeToken<ResponseList<ConversationMessageModel?>?>() {
                                }.type
                            )
                            return convertedValue
                        } catch (e: Exception) {
                            // A parse failure returns null at once instead of falling through to
                            // body().
                            return null
                        }
                    }
                } catch (e: ParseException) {
                    // After the trace is printed, execution continues to the final body(), which
                    // is null for this unsuccessful response.
                    e.printStackTrace()
                }
            }
        }
        return response?.body()
    }

    /**
     * Fetches one user by numeric id; the success and error shapes are both
     * ServerResponse<UserModel>.
     */
    suspend fun getUser(id: Long): ServerResponse<UserModel>? {
        val response = ApiClient.instance?.getUser(id)
        if (response != null && response.isSuccessful == false) {
            val errorBody = response.errorBody()
            if (errorBody != null) {
                try {
                    val value =
                        errorBody.string()
                    if (!value.isNullOrBlank()) {
                        try {
                            val convertedValue: ServerResponse<UserModel>? = Gson().fromJson(
                                value,
                                object :
                                    TypeToken<ServerResponse<UserModel?>?>() {
                                }.type
                            )
                            return convertedValue
                        } catch (e: Exception) {
                            return null
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body()
    }

    /**
     * Requests the featured home items with no parameters; the result is an unpaged
     * ResponseList<HomeItemModel>.
     */
    suspend fun home(): ResponseList<HomeItemModel>? {
        val response = ApiClient.instance?.getFeaturedHomeItems()
        if (response != null && response.isSuccessful == false) {
            val errorBody = response.errorBody()
            if (errorBody != null) {
                try {
                    val value =
                        errorBody.string()
                    if (!value.isNullOrBlank()) {
                        try {
                            val convertedValue: ResponseList<HomeItemModel>? = Gson().fromJson(
                                value,
                                object :
                                    TypeToken<ResponseList<HomeItemModel?>?>() {
                                }.type
                            )
                            return convertedValue
                        } catch (e: Exception) {
                            return null
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body()
    }

    /**
     * Sends the share code to importCollection; the success and error shapes are both
     * ServerResponse<TalmeTroImportData>.
     */
    suspend fun importCollectionSharing(shareCode: String): ServerResponse<TalmeTroImportData>? {
        val response = ApiClient.instance?.importCollection(shareCode)
        if (response != null && response.isSuccessful == false) {
            val errorBody = response.errorBody()
            if (errorBody != null) {
                try {
                    val value =
                        errorBody.string()
                    if (!value.isNullOrBlank()) {
                        try {
                            val convertedValue: ServerResponse<TalmeTroImportData>? = Gson().fromJson(
                                value,
                                object :
                                    TypeToken<ServerResponse<TalmeTroImportData?>?>() {
                                }.type
                            )
                            return convertedValue
                        } catch (e: Exception) {
                            return null
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body()
    }

    /**
     * userId may be null and is forwarded as-is to getCollections, after pageNumber, pageSize and
     * filterString in that order.
     */
    suspend fun itemCollectionList(
        pageNumber: Int,
        pageSize: Int,
        filterString: String,
        userId: Long?
    ): ResponseDataList<TalmeTroModel>? {
        val response = ApiClient.instance?.getCollections(pageNumber, pageSize, filterString, userId)
        if (response != null && response.isSuccessful == false) {
            val errorBody = response.errorBody()
            if (errorBody != null) {
                try {
                    val value =
                        errorBody.string()
                    if (!value.isNullOrBlank()) {
                        try {
                            // The TypeToken keeps TalmeTroModel as the element type, so Gson
                            // builds model objects instead of maps.
                            val convertedValue: ResponseDataList<TalmeTroModel>? = Gson().fromJson(
                                value,
                                object :
                                    TypeToken<ResponseDataList<TalmeTroModel?>?>() {
                                }.type
                            )
                            return convertedValue
                        } catch (e: Exception) {
                            return null
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body()
    }

    /**
     * Reports a download of the item with this id through markItemDownloaded; only a
     * ServerResponse<BaseModel> status comes back.
     */
    suspend fun itemDownloaded(id: String): ServerResponse<BaseModel>? {
        val response = ApiClient.instance?.markItemDownloaded(id)
        if (response != null && response.isSuccessful == false) {
            val errorBody = response.errorBody()
            if (errorBody != null) {
                try {
                    val value =
                        errorBody.string()
                    if (!value.isNullOrBlank()) {
                        try {
                            val convertedValue: ServerResponse<BaseModel>? = Gson().fromJson(
                                value,
                                object :
                                    TypeToken<ServerResponse<BaseModel?>?>() {
                                }.type
                            )
                            return convertedValue
                        } catch (e: Exception) {
                            return null
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body()
    }

    /**
     * Unlike itemCollectionList, userId is non-null and goes first to getUserCollections while the
     * other three keep their order, so edits must follow the service's parameter order rather than
     * this method's.
     */
    suspend fun itemUserCollectionList(
        pageNumber: Int,
        pageSize: Int,
        filterString: String,
        userId: Long
    ): ResponseDataList<TalmeTroModel>? {
        val response = ApiClient.instance?.getUserCollections(userId, pageNumber, pageSize, filterString)
        if (response != null && response.isSuccessful == false) {
            val errorBody = response.errorBody()
            if (errorBody != null) {
                try {
                    val value =
                        errorBody.string()
                    if (!value.isNullOrBlank()) {
                        try {
                            val convertedValue: ResponseDataList<TalmeTroModel>? = Gson().fromJson(
                                value,
                                object :
                                    TypeToken<ResponseDataList<TalmeTroModel?>?>() {
                                }.type
                            )
                            return convertedValue
                        } catch (e: Exception) {
                            return null
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return response?.body()
    }

    /**
     * Each call returns null when ApiClient.instance gives no instance, so a null result can
     * mean no service as well as a failed request.
     */

    suspend fun likeCollection(id: String): ServerResponse<BaseModel>? {
        val response = ApiClient.instance?.likeCollection(id)
        return if (response != null) {
            if (!response.isSuccessful) {
                if (response.errorBody() != null) {
                    try {
                        // errorBody() is called a second time here; Retrofit hands back the same
                        // body object, so the null check above still covers the body read now.
                        val strResponse = response.errorBody()?.string()
                        if (!strResponse.isNullOrBlank()) {
                            var res: ServerResponse<BaseModel>? = null
                            try {
                                res = Gson().fromJson(strResponse, object : TypeToken<ServerResponse<BaseModel>>() {}.type)
                            } catch (e: Exception) {
                                // an unparsable error body is returned as null
                            }
                            return res
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
            }
            // Reached after success, or after an unsuccessful response whose error body was blank,
            // where body() is null.
            response.body() as ServerResponse<BaseModel>?
        } else null
    }

    /**
     * Same flow as likeCollection, sending the id to likeItem.
     */
    suspend fun likeItem(id: String): ServerResponse<BaseModel>? {
        val response = ApiClient.instance?.likeItem(id)
        return if (response != null) {
            if (!response.isSuccessful) {
                if (response.errorBody() != null) {
                    try {
                        val strResponse = response.errorBody()?.string()
                        if (!strResponse.isNullOrBlank()) {
                            var res: ServerResponse<BaseModel>? = null
                            try {
                                res = Gson().fromJson(strResponse, object : TypeToken<ServerResponse<BaseModel>>() {}.type)
                            } catch (e: Exception) {
                                // an unparsable error body is returned as null
                            }
                            return res
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
            }
            response.body() as ServerResponse<BaseModel>?
        } else null
    }

    /**
     * Same flow as likeCollection, sending the id to likeSkin.
     */
    suspend fun likeSkin(id: String): ServerResponse<BaseModel>? {
        val response = ApiClient.instance?.likeSkin(id)
        return if (response != null) {
            if (!response.isSuccessful) {
                if (response.errorBody() != null) {
                    try {
                        val strResponse = response.errorBody()?.string()
                        if (!strResponse.isNullOrBlank()) {
                            var res: ServerResponse<BaseModel>? = null
                            try {
                                res = Gson().fromJson(strResponse, object : TypeToken<ServerResponse<BaseModel>>() {}.type)
                            } catch (e: Exception) {
                                // an unparsable error body is returned as null
                            }
                            return res
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
            }
            response.body() as ServerResponse<BaseModel>?
        } else null
    }

    /**
     * Reports the item through markItemInstalled and returns its ServerResponse<BaseModel>,
     * handling errors as likeCollection does.
     */
    suspend fun playItem(id: String): ServerResponse<BaseModel>? {
        val response = ApiClient.instance?.markItemInstalled(id)
        return if (response != null) {
            if (!response.isSuccessful) {
                if (response.errorBody() != null) {
                    try {
                        val strResponse = response.errorBody()?.string()
                        if (!strResponse.isNullOrBlank()) {
                            var res: ServerResponse<BaseModel>? = null
                            try {
                                res = Gson().fromJson(strResponse, object : TypeToken<ServerResponse<BaseModel>>() {}.type)
                            } catch (e: Exception) {
                                // an unparsable error body is returned as null
                            }
                            return res
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
            }
            response.body() as ServerResponse<BaseModel>?
        } else null
    }

    /**
     * Sends the score as a one-entry map under the key 'score', with the same if-expression error
     * handling as likeCollection.
     */
    suspend fun rateItem(id: String, score: Float): ServerResponse<BaseModel>? {
        val service = ApiClient.instance
        // The map is built only when a service exists; a null client makes response null and the
        // method returns null from the else branch.
        val response = if (service != null) {
            val body = mapOf("score" to score)
            service.rateItem(id, body)
        } else null
        return if (response != null) {
            if (!response.isSuccessful) {
                if (response.errorBody() != null) {
                    try {
                        val strResponse = response.errorBody()?.string()
                        if (!strResponse.isNullOrBlank()) {
                            var res: ServerResponse<BaseModel>? = null
                            try {
                                res = Gson().fromJson(strResponse, object : TypeToken<ServerResponse<BaseModel>>() {}.type)
                            } catch (e: Exception) {
                                // an unparsable error body is returned as null
                            }
                            return res
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
            }
            response.body() as ServerResponse<BaseModel>?
        } else null
    }

    /**
     * Forwards messageId and flag unchanged to markMessageRead; no range check is applied to flag
     * here.
     */
    suspend fun readMessage(messageId: Int, flag: Int): ServerResponse<BaseModel>? {
        val response = ApiClient.instance?.markMessageRead(messageId, flag)
        return if (response != null) {
            if (!response.isSuccessful) {
                if (response.errorBody() != null) {
                    try {
                        val strResponse = response.errorBody()?.string()
                        if (!strResponse.isNullOrBlank()) {
                            var res: ServerResponse<BaseModel>? = null
                            try {
                                res = Gson().fromJson(strResponse, object : TypeToken<ServerResponse<BaseModel>>() {}.type)
                            } catch (e: Exception) {
                                // an unparsable error body is returned as null
                            }
                            return res
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
            }
            response.body() as ServerResponse<BaseModel>?
        } else null
    }

    /**
     * Named arguments bind query and page to searchItems by parameter name, so a reordering of
     * searchItems' parameters cannot silently swap them.
     */
    suspend fun searchModItem(query: String, page: Int?): ResponseList<ModItemModel>? {
        val response = ApiClient.instance?.searchItems(
            q = query,
            cateId = page
        )
        return if (response != null) {
            if (!response.isSuccessful) {
                if (response.errorBody() != null) {
                    try {
                        val strResponse = response.errorBody()?.string()
                        if (!strResponse.isNullOrBlank()) {
                            var res: ResponseList<ModItemModel>? = null
                            try {
                                res = Gson().fromJson(strResponse, object : TypeToken<ResponseList<ModItemModel>>() {}.type)
                            } catch (e: Exception) {
                                // an unparsable error body is returned as null
                            }
                            return res
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
            }
            response.body() as ResponseList<ModItemModel>?
        } else null
    }

    /**
     * Searches skins by free query text and returns an unpaged ResponseList<SkinItemModel>.
     */
    suspend fun searchSkins(query: String): ResponseList<SkinItemModel>? {

        val result = ApiClient.instance?.searchSkins(query)

        // Handle error
        if (result?.isSuccessful != true && result?.errorBody() != null) {
            // The guard passes only for a non-null, unsuccessful result: when result is null,
            // result?.errorBody() is null too. The same check lets Kotlin smart-cast result to
            // non-null, which is why result.errorBody() needs no safe call below.
            try {
                val errorData = result.errorBody()?.string()
                if (!errorData.isNullOrBlank()) {

                    return try {
                        val type = object : TypeToken<ResponseList<SkinItemModel>?>() {}.type
                        Gson().fromJson<ResponseList<SkinItemModel>?>(errorData, type)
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
     * Wraps the message in a map under 'text' and posts it for the collection slug; the created
     * comment comes back as ServerResponse<CommentModel>.
     */
    suspend fun sendCommentCollection(
        slug: String,
        message: String
    ): ServerResponse<CommentModel>? {
        val result =
            ApiClient.instance?.commentCollection(slug, hashMapOf("text" to message))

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

    /**
     * Same request shape as sendCommentCollection, sent through commentItem for an item slug.
     */
    suspend fun sendCommentItem(slug: String, commentText: String): ServerResponse<CommentModel>? {
        val result = ApiClient.instance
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

    /**
     * Unlike the slug-based comment methods, the message goes to commentRequest directly rather
     * than in a 'text' map, and the result type is ServerResponse<BaseModel>.
     */
    suspend fun sendCommentRequest(requestId: Int, message: String): ServerResponse<BaseModel>? {
        val result = ApiClient.instance?.commentRequest(requestId, message)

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

    /**
     * Same request shape as sendCommentCollection, sent through commentSkin for a skin slug.
     */
    suspend fun sendCommentSkin(slug: String, message: String): ServerResponse<CommentModel>? {
        val result =
            ApiClient.instance?.commentSkin(slug, hashMapOf("text" to message))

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

    /**
     * Sends content to the conversation with this id; the returned model is
     * ServerResponse<ConversationMessageModel>, parsed from the error body on failure.
     */
    suspend fun sendConversationMessage(
        conversationId: Int,
        content: String
    ): ServerResponse<ConversationMessageModel>? {
        val result = ApiClient.instance?.sendConversationMessage(conversationId, content)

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
     * Posts a 'content' map to an arbitrary url through a DynamicApi service created on each call.
     * There is no null handling or error-body parsing: the raw Response is returned, exceptions
     * from the call propagate, and the caller checks isSuccessful and closes the body.
     */
    suspend fun postContent(url: String, content: String): Response<ResponseBody> {
        return DynamicApi.FACTORY
            .create()
            .postDynamic(url, hashMapOf("content" to content))
    }

    /**
     * Clones the collection identified by uid through cloneCollection, with the same guard as
     * searchSkins.
     */
    suspend fun collectionCloned(uid: String): ServerResponse<BaseModel>? {
        val result = ApiClient.instance?.cloneCollection(uid)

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

    // Suspend wrappers around the API service. When a call fails with a non-blank
    // error body, that body is parsed as a ServerResponse and returned instead.

    suspend fun collectionShared(id: String): ServerResponse<BaseModel>? {
        // client is read once, so the call below and any later check use the same instance.
        val client = ApiClient.instance
        val response = client?.shareCollection(id)

        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBodyString = response.errorBody()?.string()
                if (!errorBodyString.isNullOrBlank()) {
                    val listType = object : TypeToken<ServerResponse<BaseModel>>() {}.type
                    // runCatching turns any exception from fromJson into null through getOrNull,
                    // the same outcome as the try/catch form used earlier.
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
     * Sends the identity token to signIn; success and error bodies are both parsed as
     * ServerResponse<UserModel>.
     */
    suspend fun signIn(idToken: String): ServerResponse<UserModel>? {
        val client = ApiClient.instance
        val response = client?.signIn(idToken)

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

    /**
     * Builds a field map and sends it to createCollection. name and has_public are always present;
     * description and tags only when not blank, data and images only when not empty.
     */
    suspend fun createCollection(
        name: String,
        description: String?,
        tags: String?,
        data: List<Any>?,
        images: List<String>?,
        hasPublic: Boolean
    ): ServerResponse<BaseModel>? {
        val client = ApiClient.instance
        // The map is typed String to Any so strings, lists and the Boolean can share one body.
        val fieldsMap = hashMapOf<String, Any>()
        fieldsMap["name"] = name
        // Example: description '  ', tags null and data emptyList() leave only name, has_public
        // and, if given, images in the map.
        if (!description.isNullOrBlank()) {
            fieldsMap["description"] = description
        }
        if (!tags.isNullOrBlank()) {
            fieldsMap["tags"] = tags
        }
        if (!data.isNullOrEmpty()) {
            fieldsMap["data"] = data
        }
        if (!images.isNullOrEmpty()) {
            fieldsMap["images"] = images
        }
        // has_public is always written, so false is sent explicitly rather than omitted.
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
     * Fetches a single skin by id through getSkin; error bodies are parsed as
     * ServerResponse<SkinItemModel>.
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

    /**
     * Trims both texts before sending, so '  hat ' becomes 'hat', and passes them to createRequest
     * as requestText, description, type, which differs from this method's parameter order.
     */
    suspend fun createNewRequest(type: Int, requestText: String, description: String): ServerResponse<RequestModel>? {
        val client = ApiClient.instance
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
     * Reports a skin download through markSkinDownloaded, with the same runCatching fallback as
     * collectionShared.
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

    /**
     * Deletes the collection with this id; the reply, success or parsed error, is a
     * ServerResponse<BaseModel>.
     */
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


    /**
     * Fetches featured skins; this form keeps the result in a variable and overwrites it with the
     * parsed error body when there is one.
     */
    suspend fun getSkinFeatured():
            ResponseList<SkinFeaturedItemModel>? {
        val response = ApiClient.instance?.getFeaturedSkins()
        // For an unsuccessful response body() is null, so result starts as null on failure and
        // only the parse below can change it.
        var result = response?.body()
        if(response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response?.errorBody()
                val errorStr = errorBody?.string()
                if(errorStr?.isNotBlank() == true ) {
                    val type = object: TypeToken<ResponseList<SkinFeaturedItemModel>>(){}.type
                    try {
                        result = Gson().fromJson(errorStr, type)
                    }catch (e:Exception){
                        // A parse failure returns null directly rather than leaving the loop
                        // through the final return.
                        return null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        // If the error body was blank, result is still the null body() taken at the start.
        return result
    }

    /**
     * Deletes one support message by id, using the variable-result form of getSkinFeatured.
     */
    suspend fun deleteSupportMessage(messageId:Int):
            ServerResponse<BaseModel>? {
        val response = ApiClient.instance?.deleteSupportMessage(messageId)
        var result = response?.body()
        if(response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response?.errorBody()
                val errorStr = errorBody?.string()
                if(errorStr?.isNotBlank() == true ) {
                    val type = object: TypeToken<ServerResponse<BaseModel>>(){}.type
                    try {
                        result = Gson().fromJson(errorStr, type)
                    }catch (e:Exception){
                        return null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * Sends an unfollow for this user id through unfollowRequest, with the same result handling as
     * getSkinFeatured.
     */
    suspend fun unfollowRequest(userId:Int):
            ServerResponse<BaseModel>? {
        val response = ApiClient.instance?.unfollowRequest(userId)
        var result = response?.body()
        if(response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response?.errorBody()
                val errorStr = errorBody?.string()
                if(errorStr?.isNotBlank() == true ) {
                    val type = object: TypeToken<ServerResponse<BaseModel>>(){}.type
                    try {
                        result = Gson().fromJson(errorStr, type)
                    }catch (e:Exception){
                        return null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * Downloads url through a DownloadApi service created per call, passing
     * getAuthorizationHeader() from AuthTokenProvider as the first argument. The raw Response is
     * returned unparsed, so the caller reads and closes its body and checks isSuccessful.
     */
    suspend fun downloadFile(url:String): Response<ResponseBody>{
        return DownloadApi.FACTORY.create().downloadFile(getAuthorizationHeader(),
            url)
    }

    /**
     * Removes the like from a collection, with the same result handling as getSkinFeatured.
     */
    suspend fun unlikeCollection(collectionId:String):
            ServerResponse<BaseModel>? {
        val response = ApiClient.instance?.unlikeCollection(collectionId)
        var result = response?.body()
        if(response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response?.errorBody()
                val errorStr = errorBody?.string()
                if(errorStr?.isNotBlank() == true ) {
                    val type = object: TypeToken<ServerResponse<BaseModel>>(){}.type
                    try {
                        result = Gson().fromJson(errorStr, type)
                    }catch (e:Exception){
                        return null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return result
    }


    /**
     * Follow counterpart of unfollowRequest, with the same result handling.
     */
    suspend fun followRequest(userId:Int):
            ServerResponse<BaseModel>? {
        val response = ApiClient.instance?.followRequest(userId)
        var result = response?.body()
        if(response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response?.errorBody()
                val errorStr = errorBody?.string()
                if(errorStr?.isNotBlank() == true ) {
                    val type = object: TypeToken<ServerResponse<BaseModel>>(){}.type
                    try {
                        result = Gson().fromJson(errorStr, type)
                    }catch (e:Exception){
                        return null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return result
    }
    /**
     * Removes the like from an item through unlikeItem.
     */
    suspend fun unlikeItem(itemId:String):
            ServerResponse<BaseModel>? {
        val response = ApiClient.instance?.unlikeItem(itemId)
        var result = response?.body()
        if(response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response?.errorBody()
                val errorStr = errorBody?.string()
                if(errorStr?.isNotBlank() == true ) {
                    val type = object: TypeToken<ServerResponse<BaseModel>>(){}.type
                    try {
                        result = Gson().fromJson(errorStr, type)
                    }catch (e:Exception){
                        return null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * Fetches a collection by string id through getCollection; getCollectionDetailById does the
     * same by Long id through getNewCollection.
     */
    suspend fun getCollectionDetail(collectionId:String):
            ServerResponse<TalmeTroModel>? {
        val response = ApiClient.instance?.getCollection(collectionId)
        var result = response?.body()
        if(response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response?.errorBody()
                val errorStr = errorBody?.string()
                if(errorStr?.isNotBlank() == true ) {
                    val type = object: TypeToken<ServerResponse<TalmeTroModel>>(){}.type
                    try {
                        result = Gson().fromJson(errorStr, type)
                    }catch (e:Exception){
                        return null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return result
    }


    // -----------------------
    // SKIN
    // -----------------------
    suspend fun unlikeSkin(skinId: String): ServerResponse<BaseModel>? {

        val response = ApiClient.instance?.unlikeSkin(skinId)
        // A failed call with a non-blank error body returns that body parsed instead
        if (response != null) {
            if (!response.isSuccessful && response.errorBody() != null) {
                try {
                    val error = response.errorBody()?.string()
                    // The null and blank checks together match isNullOrBlank in the methods above.
                    if (error != null && !error.isBlank()) {
                        var result: ServerResponse<BaseModel>? = null
                        try {
                            // ID holds the reflected generic Type passed to fromJson, not an
                            // identifier.
                            val ID = object : TypeToken<ServerResponse<BaseModel>>() {}.type
                            result = Gson().fromJson(error, ID)
                        } catch (e: Exception) {
                        }
                        // Returned even if still null after a parse failure, which the empty catch
                        // leaves unreported.
                        return result
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        // Also reached for a null response, where the safe call yields null.
        return response?.body() as ServerResponse<BaseModel>?
    }

    // -----------------------
    // COLLECTION
    // -----------------------

    suspend fun getCollectionDetailById(id: Long): ServerResponse<TalmeTroModel>? {

        // Looks up a collection by Long id through getNewCollection, with error parsing as in
        // unlikeSkin.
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
     * Partial update: only arguments given as non-null go into the body map, so omitted ones are
     * absent from it. Example: updateCollection(id, hasPublic = false) sends a map holding only
     * has_public set to false.
     */
    suspend fun updateCollection(
        collectionId: String,
        name: String? = null,
        description: String? = null,
        tags: String? = null,
        data: List<*>? = null,
        images: List<String>? = null,
        hasPublic: Boolean? = null
    ): ServerResponse<BaseModel>? {

        val mutableMap: MutableMap<String, Any> = HashMap()
        // name is skipped when empty as well as when null, but a blank name such as '  ' is still
        // sent.
        if (name != null && name.length > 0) {
            mutableMap["name"] = name
        }
        // Unlike createCollection, an empty description, tags value, data list or images list is
        // sent as long as it is non-null.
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
        if (hasPublic != null) {
            mutableMap["has_public"] = hasPublic
        }

        // collectionId travels as a separate argument, outside the body map.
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
     * Pages comments for an item by string id; page and pageSize pass unchanged to
     * getItemComments.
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

    /**
     * Collection counterpart of getCommentsItem, calling getCollectionComments.
     */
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

        // With a null file, multiPart stays null and null is passed to uploadCover.
        var multiPart: MultipartBody.Part? = null
        if (file != null) {
            // The media type is fixed as image/jpg whatever the file holds, and asRequestBody
            // reads the file only when the request is written, so the file must still exist when
            // the call runs.
            val requestBody = file.asRequestBody("image/jpg".toMediaTypeOrNull())
            // The part is named 'cover' and carries the file's own name as its filename.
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
     * Comments on a request identified by Int id, paged by page and pageSize.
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


    /**
     * Builds one optional multipart part per argument, and a null argument leaves its part null.
     * The form names used are avatar, mc_username, mc_realm, mc_server, display_name, discord_id
     * and avatar_path.
     */
    suspend fun updateUserProfile(
        username: String?,
        realm: String?,
        server: String?,
        discord: String?,
        displayName: String?,
        file: File?,
        avatarCollection: String?
    ): ServerResponse<UserModel>? {
        var mFile: MultipartBody.Part? = null
        file?.let {
            // The avatar gets the same fixed image/jpg type as updateUserCover.
            val requestBody = it.asRequestBody("image/jpg".toMediaTypeOrNull())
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
        // An empty avatarCollection is skipped like null; a non-empty one is converted with
        // avatarCollectionToUrl, and if that gives null the part is still sent, with orEmpty
        // substituting an empty value.
        avatarCollection?.let {
            if (it.isNotEmpty()) {
                mAvatarCollection = MultipartBody.Part.createFormData("avatar_path", it.avatarCollectionToUrl().orEmpty())
            }
        }

        // Arguments are positional: discord comes before display name here, unlike the order the
        // parts are built above, so the sequence must match updateUser's parameters.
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
                val errorBody = response.errorBody()?.string()
                if (!errorBody.isNullOrBlank()) {
                    val type = object : TypeToken<ServerResponse<UserModel>>() {}.type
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
     * Skin counterpart of getCommentsItem; perPage goes to getSkinComments as the page size.
     */
    suspend fun getCommentsSkin(
        skinId: String,
        page: Int,
        perPage: Int
    ): ResponseDataList<CommentModel>? {
        val response = ApiClient.instance?.getSkinComments(skinId, page, perPage)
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

    /**
     * Registers a notification token through registerNotificationToken; the reply is a
     * ServerResponse<BaseModel> status.
     */
    suspend fun uploadFcmToken(token: String): ServerResponse<BaseModel>? {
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

    /**
     * Looks up an item by uuid string; getItemDetailById does the same by Int id through getItem.
     */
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

    /**
     * Items related to itemId, returned as an unpaged ResponseList<ModItemModel>.
     */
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

    suspend fun getItemsByTag(type: String, tag: String, page: Int, perPage: Int): ResponseDataList<ModItemModel>? {
        val response = ApiClient.instance?.getTagItems(type, tag, page, perPage)
        if (response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response.errorBody()?.string()
                if (!errorBody.isNullOrBlank()) {
                    // Named mType because the parameter type already uses that name.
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

    // Repository API calls; on an unsuccessful response with a non-blank error body,
    // the error body is parsed into the expected response type instead.

    private val catalogApi: ApiClient?
        get() = ApiClient.instance

    /**
     * Forwards ownerId, type, page and num unchanged to getCategoryItems.
     */
    suspend fun getItemsBySort(ownerId: Int, type: String, page: Int, num: Int): ResponseDataList<ModItemModel>? {
        // catalogApi is a getter, so each access re-reads ApiClient.instance; it is read once
        // here, so the whole call uses a single client.
        val response = catalogApi?.getCategoryItems(ownerId, type, page, num)
        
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
     * Uses the same error-body fallback as getItemsBySort.
     */
    suspend fun getUserItems(id: Long, page: Int, num: Int): ResponseDataList<ModItemModel>? {
        // Lists items for the user id through getInstalledItems, paged by page and num.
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

    suspend fun getModItems(next: String): ResponseList<ModItemModel>? {
        val baseUrl = CategoryRepository.getInstance().baseUrl ?: ""
        // Same join as getSkinsByPath: '/mods/top' becomes baseUrl followed by 'mods/top'. The
        // string is not validated and no paging parameters are added.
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
        val baseUrl = CategoryRepository.getInstance().baseUrl ?: ""
        val sanitizedPath = if (path.startsWith("/")) path.substring(1) else path
        val url = "$baseUrl$sanitizedPath"

        // The elvis returns null without a request when the joined string is not an absolute http
        // or https URL, as getSkinsPage does.
        val urlBuilder = url.toHttpUrlOrNull()?.newBuilder() ?: return null
        // As in getSkinsPage, setting num and page replaces any values already in the path.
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
     * Fetches one request by Int id as ServerResponse<RequestModel>.
     */
    suspend fun getRequestDetail(requestId: Int): ServerResponse<RequestModel>? {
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

    /**
     * Overload keyed by a user id string; it fetches that user's requests through getMyRequests as
     * one ServerResponse<MyRequest>.
     */
    suspend fun getRequests(userId: String): ServerResponse<MyRequest>? {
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

    /**
     * Overload taking cursor and limit, which go unchanged to requests and return a paged
     * ResponseDataList<RequestModel>.
     */
    suspend fun getRequests(cursor: Int, limit: Int): ResponseDataList<RequestModel>? {
        val response = catalogApi?.requests(cursor, limit)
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
