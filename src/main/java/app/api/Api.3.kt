package app.api

import com.cytetra.mcpe.craftmaster.repository.model.BaseModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.ParseException

/**
 * Each call returns null when ApiService.getInstance() gives no instance, so a null result can
 * mean no service as well as a failed request.
 */
class Api : AuthTokenProvider() {

    /**
     * A failed request whose error body parses comes back like a success, so a non-null result
     * does not prove the like was accepted. The same rule holds for every method below.
     */
    suspend fun likeCollection(id: String): ServerResponse<BaseModel>? {
        val response = ApiService.getInstance()?.likeCollection(id)
        return if (response != null) {
            if (!response.isSuccessful) {
                if (response.errorBody() != null) {
                    try {
                        // string() consumes the OkHttp body and can be read only once, so the text
                        // is kept in a local and parsed from there.
                        val strResponse = response.errorBody()?.string()
                        if (!strResponse.isNullOrBlank()) {
                            var res: ServerResponse<BaseModel>? = null
                            try {
                                // The anonymous TypeToken subclass keeps BaseModel as the type
                                // argument at runtime. A plain class literal would lose it to
                                // erasure, and data would not map to BaseModel.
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
            // For a successful response this is the converted body. For a failed one with a blank
            // error body, Retrofit's body() is null, so the result is null.
            response.body() as ServerResponse<BaseModel>?
        } else null
    }

    suspend fun likeItem(id: String): ServerResponse<BaseModel>? {
        val response = ApiService.getInstance()?.likeItem(id)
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

    suspend fun likeSkin(id: String): ServerResponse<BaseModel>? {
        val response = ApiService.getInstance()?.likeSkin(id)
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

    suspend fun playItem(id: String): ServerResponse<BaseModel>? {
        val response = ApiService.getInstance()?.markItemInstalled(id)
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

    suspend fun rateItem(id: String, score: Float): ServerResponse<BaseModel>? {
        val service = ApiService.getInstance()
        // Without a service no request is built and the method returns null, the same as the other
        // calls.
        val response = if (service != null) {
            // The request body is a map with the single key "score", so a score of 4.5f is sent as
            // score = 4.5.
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

    suspend fun readMessage(messageId: Int, flag: Int): ServerResponse<BaseModel>? {
        val response = ApiService.getInstance()?.markMessageRead(messageId, flag)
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
     * Page may be null and is passed to searchItems unchanged. An error body is parsed as a
     * ResponseList, not a ServerResponse.
     */
    suspend fun searchModItem(query: String, page: Int?): ResponseList<ModItemModel>? {
        val response = ApiService.getInstance()?.searchItems(
            query = query,
            page = page
        )
        return if (response != null) {
            if (!response.isSuccessful) {
                if (response.errorBody() != null) {
                    try {
                        val strResponse = response.errorBody()?.string()
                        if (!strResponse.isNullOrBlank()) {
                            var res: ResponseList<ModItemModel>? = null
                            try {
                                // The TypeToken keeps ModItemModel as the element type at runtime,
                                // so the list holds ModItemModel rather than untyped maps.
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
            // As in the other calls, a failed response with a blank error body gives null here.
            response.body() as ResponseList<ModItemModel>?
        } else null
    }
}
