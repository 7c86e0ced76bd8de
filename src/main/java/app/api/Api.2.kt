package app.api

import com.cytetra.mcpe.craftmaster.repository.model.BaseModel
import com.cytetra.mcpe.craftmaster.repository.model.ConversationMessageModel
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroImportData
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseDataList
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.ParseException

// Calls the API service: fetches unread support messages, a user, home items, collection
// import data, and item or collection lists. When a response fails, its error body is
// parsed into the same response type.
class Api private constructor() : BaseApi() {
    /**
     * A failed call returns its error body parsed as this same type, so the caller reads the
     * server's error fields without a separate error model. Null means there is no client, or the
     * error body could not be parsed, or there is no body.
     */
    suspend fun getUnreadSupportMessage(conversationId: Int, fromId: String): ResponseList<ConversationMessageModel>? {
        // If getClient() yields null, the call is skipped and the safe call on the return line
        // yields null.
        val response = ApiClient.getClient()?.getMessagesSince(conversationId, fromId)
        // Only failed responses go through error-body parsing. Successful ones go straight to
        // body().
        if (response != null && response.isSuccessful == false) {
            val errorBody = response.errorBody()
            if (errorBody != null) {
                try {
                    // An OkHttp ResponseBody can be read only once, so the text is held here and
                    // the error body is not read again.
                    val value =
                        errorBody.string()
                    // A blank error body is not parsed. Control falls through to response?.body()
                    // for the failed response.
                    if (!value.isNullOrBlank()) {
                        try {
                            // The anonymous TypeToken subclass keeps the full generic type at
                            // runtime. With a plain class token, Gson would fill the list with
                            // maps instead of ConversationMessageModel objects.
                            val convertedValue: ResponseList<ConversationMessageModel>? = Gson().fromJson(
                                value,
                                object :
                                    TypeToken<ResponseList<ConversationMessageModel?>?>() {
                                }.type
                            )
                            return convertedValue
                        } catch (e: Exception) {
                            // Any parse failure, such as an HTML error page, gives null. The
                            // caller then cannot tell it apart from a missing client.
                            return null
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        // This is reached on success, on a missing client, and on a failed response whose error
        // body is blank or absent.
        return response?.body()
    }

    suspend fun getUser(id: Long): ServerResponse<UserModel>? {
        val response = ApiClient.getClient()?.getUser(id)
        if (response != null && response.isSuccessful == false) {
            val errorBody = response.errorBody()
            if (errorBody != null) {
                try {
                    val value =
                        errorBody.string()
                    if (!value.isNullOrBlank()) {
                        try {
                            // Same error-body handling as getUnreadSupportMessage. The body is
                            // read once, parsed through a generic TypeToken, and gives null if
                            // unreadable.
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

    suspend fun home(): ResponseList<HomeItemModel>? {
        val response = ApiClient.getClient()?.getFeaturedHomeItems()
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

    suspend fun importCollectionSharing(shareCode: String): ServerResponse<TalmeTroImportData>? {
        // shareCode is passed as given, with no blank check here.
        val response = ApiClient.getClient()?.importCollection(shareCode)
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

    suspend fun itemCollectionList(
        pageNumber: Int,
        pageSize: Int,
        filterString: String,
        userId: Long?
    ): ResponseDataList<TalmeTroModel>? {
        // userId may be null here, unlike itemUserCollectionList. It is passed through to
        // getCollections unchanged.
        val response = ApiClient.getClient()?.getCollections(pageNumber, pageSize, filterString, userId)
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

    suspend fun itemDownloaded(id: String): ServerResponse<BaseModel>? {
        // The result carries only a BaseModel, so the caller sees the status fields and no item
        // data.
        val response = ApiClient.getClient()?.markItemDownloaded(id)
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

    suspend fun itemUserCollectionList(
        pageNumber: Int,
        pageSize: Int,
        filterString: String,
        userId: Long
    ): ResponseDataList<TalmeTroModel>? {
        // getUserCollections takes userId first, not last as in getCollections. Keep this order if
        // the parameters change, since swapping the Long and the Ints can still compile where the
        // types line up.
        val response = ApiClient.getClient()?.getUserCollections(userId, pageNumber, pageSize, filterString)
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

}
