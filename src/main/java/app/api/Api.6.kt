package app.api

import com.cytetra.mcpe.craftmaster.repository.model.BaseModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.ParseException
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Each call returns the server envelope, or null when there is nothing to return.
 */
class Api : AuthTokenProvider() {

    /**
     * Returns the parsed body on success, the parsed error envelope on failure, or null. Every
     * nullable method below follows the same steps.
     */
    suspend fun skinFeatured():
            ResponseList<SkinFeaturedItemModel>? {
        // If ApiClient.instance is null, every step below is skipped and null is returned.
        val response = ApiClient.instance?.getFeaturedSkins()
        // Retrofit gives a null body for non-2xx responses, so result stays null until the error
        // body is parsed.
        var result = response?.body()
        if(response != null && !response.isSuccessful && response.errorBody() != null) {
            try {
                val errorBody = response?.errorBody()
                // An OkHttp ResponseBody can be read only once, so the error text is read here and
                // nowhere else.
                val errorStr = errorBody?.string()
                // A blank error body is left unparsed and the method returns null.
                if(errorStr?.isNotBlank() == true ) {
                    // The anonymous TypeToken subclass keeps the generic arguments that erasure
                    // would drop, so Gson builds a ResponseList of SkinFeaturedItemModel rather
                    // than raw maps.
                    val type = object: TypeToken<ResponseList<SkinFeaturedItemModel>>(){}.type
                    try {
                        // A failed call is parsed into the same envelope type as a success, so
                        // callers read the server's error fields in the same shape either way.
                        result = Gson().fromJson(errorStr, type)
                    }catch (e:Exception){
                        // Error text that does not parse as the envelope gives null, the same as
                        // having no response at all.
                        return null
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return result
    }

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
     * Unlike the other methods, this one returns the raw Response and adds the authorization
     * header from AuthTokenProvider. Error handling is left to the caller.
     */
    suspend fun downloadFile(url:String): Response<ResponseBody>{
        return DownloadApi.FACTORY.create().downloadFile(getAuthorizationHeader(),
            url)
    }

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
}
