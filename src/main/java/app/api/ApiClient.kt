/*
 * Declares the Retrofit interface for the app's server calls on skins, items, requests,
 * collections, users, conversations and notifications, where every method is a suspend function
 * returning a Retrofit Response around a ServerResponse, ResponseList or ResponseDataList.
 * Relative paths resolve against the repository's baseUrl, and paged calls pass page and num as
 * query values. The companion turns the interface into a working client: createService wires an
 * OkHttp client with an AuthInterceptor, 30-second timeouts, optionally an AppAuthentication
 * authenticator, and a Gson converter with a custom SkinFeaturedItemModel adapter. Most callers go
 * through instance, which keeps one client per base URL, while AppAuthentication builds its own
 * client without the authenticator for the token refresh.
 */
package app.api

import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.repository.api.adapter.SkinFeaturedItemAdapter
import com.cytetra.mcpe.craftmaster.repository.model.BaseModel
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.ConversationMessageModel
import com.cytetra.mcpe.craftmaster.repository.model.ConversationModel
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroImportData
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.MyRequest
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseDataList
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.google.gson.GsonBuilder
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

interface ApiClient {

    /**
     * The page number and page size go into the query string, so getSkinsPage(2, 20) becomes GET
     * v3/skins/page?page=2&num=20 relative to the base URL, and each entry arrives as a
     * CategoryModel inside a ResponseDataList.
     */
    @GET("v3/skins/page")
    suspend fun getSkinsPage(
        @Query("page") page: Int,
        @Query("num") num: Int,
    ): Response<ResponseDataList<CategoryModel>>

    /**
     * The Gson instance built in createService parses each SkinFeaturedItemModel here with
     * SkinFeaturedItemAdapter instead of plain field reflection.
     */
    @GET("v3/featured/4")
    suspend fun getFeaturedSkins(): Response<ResponseList<SkinFeaturedItemModel>>

    @GET("v3/skins/search")
    suspend fun searchSkins(
        @Query("q") q: String,
    ): Response<ResponseList<SkinItemModel>>

    /**
     * The uuid is URL-encoded into the path, while sort_by, page and num go into the query string.
     */
    @GET("v3/skins/set/{uuid}")
    suspend fun getSkinSet(
        @Path("uuid") uuid: String,
        @Query("sort_by") sortBy: String,
        @Query("page") page: Int,
        @Query("num") num: Int,
    ): Response<ResponseDataList<SkinItemModel>>

    @GET("v3/skin/{uuid}")
    suspend fun getSkin(
        @Path("uuid") uuid: String,
    ): Response<ServerResponse<SkinItemModel>>

    @GET("v3/skin/{item_uuid}/related")
    suspend fun getRelatedSkins(
        @Path("item_uuid") itemUuid: String,
    ): Response<ResponseList<SkinItemModel>>

    @POST("v3/skin/{skin_uuid}/like")
    suspend fun likeSkin(
        @Path("skin_uuid") skinUuid: String,
    ): Response<ServerResponse<BaseModel>>

    /**
     * Unliking a skin uses its own unlike path, whereas items and collections send DELETE to the
     * same like path that they POST to.
     */
    @DELETE("v3/skin/{skin_uuid}/unlike")
    suspend fun unlikeSkin(
        @Path("skin_uuid") skinUuid: String,
    ): Response<ServerResponse<BaseModel>>

    @GET("v3/skin/{skin_uuid}/comments")
    suspend fun getSkinComments(
        @Path("skin_uuid") skinUuid: String,
        @Query("page") page: Int,
        @Query("num") num: Int,
    ): Response<ResponseDataList<CommentModel>>

    /**
     * Gson writes the map as a JSON object, so each key becomes a field of the request body; the
     * same holds for every Map body further down.
     */
    @POST("v3/skin/{skin_uuid}/comment")
    suspend fun commentSkin(
        @Path("skin_uuid") skinUuid: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): Response<ServerResponse<CommentModel>>

    @PUT("v3/skin/{uuid}/downloaded")
    suspend fun markSkinDownloaded(
        @Path("uuid") uuid: String,
    ): Response<ServerResponse<BaseModel>>

    ////////////////////////////////// Item



    @GET("v3/featured/1")
    suspend fun getFeaturedHomeItems(): Response<ResponseList<HomeItemModel>>

    /**
     * Items are fetched by UUID on this v3 route, and by integer id on the v1 route of getItem
     * below.
     */
    @GET("v3/item/{uuid}")
    suspend fun getItemByUuid(@Path("uuid") uuid: String): Response<ServerResponse<ModItemModel>>

    @GET("v1/item/{id}")
    suspend fun getItem(@Path("id") id: Int): Response<ServerResponse<ModItemModel>>

    @GET("v3/item/{item_uuid}/related")
    suspend fun getRelatedItems(
        @Path("item_uuid") itemUuid: String,
    ): Response<ResponseList<ModItemModel>>

    @PUT("v3/item/{item_uuid}/downloaded")
    suspend fun markItemDownloaded(
        @Path("item_uuid") itemUuid: String,
    ): Response<ServerResponse<BaseModel>>

    @POST("v3/item/{item_uuid}/installed")
    suspend fun markItemInstalled(
        @Path("item_uuid") itemUuid: String,
    ): Response<ServerResponse<BaseModel>>

    @POST("v3/item/{item_uuid}/like")
    suspend fun likeItem(
        @Path("item_uuid") itemUuid: String,
    ): Response<ServerResponse<BaseModel>>

    @DELETE("v3/item/{item_uuid}/like")
    suspend fun unlikeItem(
        @Path("item_uuid") itemUuid: String,
    ): Response<ServerResponse<BaseModel>>

    @POST("v3/item/{item_uuid}/rate")
    suspend fun rateItem(
        @Path("item_uuid") itemUuid: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): Response<ServerResponse<BaseModel>>

    @GET("v3/item/{item_uuid}/comments")
    suspend fun getItemComments(
        @Path("item_uuid") itemUuid: String,
        @Query("page") page: Int,
        @Query("num") num: Int,
    ): Response<ResponseDataList<CommentModel>>

    @POST("v3/item/{item_uuid}/comment")
    suspend fun commentItem(
        @Path("item_uuid") itemUuid: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): Response<ServerResponse<CommentModel>>

    /**
     * The category id fills the path segment right after the version, so id 7 gives the path
     * v3/7/items.
     */
    @GET("v3/{id}/items")
    suspend fun getCategoryItems(
        @Path("id") id: Int,
        @Query("sort_by") sortBy: String,
        @Query("page") page: Int,
        @Query("num") num: Int,
    ): Response<ResponseDataList<ModItemModel>>

    @GET("v3/tag/{uuid}/items")
    suspend fun getTagItems(
        @Path("uuid") uuid: String,
        @Query("sort_by") sortBy: String,
        @Query("page") page: Int,
        @Query("num") num: Int,
    ): Response<ResponseDataList<ModItemModel>>

    /**
     * Retrofit drops a query parameter whose value is null, so a null cateId searches without any
     * cate_id filter.
     */
    @GET("v3/items/search")
    suspend fun searchItems(
        @Query("q") q: String,
        @Query("cate_id") cateId: Int?,
    ): Response<ResponseList<ModItemModel>>


    /**
     * Kotlin callers that leave out num and sort get the defaults, so requests(page = 2) sends
     * page=2&num=20&sort=newest.
     */
    @GET("v1/requests")
    suspend fun requests(
        @Query("page") page: Int,
        @Query("num") num: Int = 20,
        @Query("sort") sort: String = "newest",
    ): Response<ResponseDataList<RequestModel>>

    @GET("v2/request/{request_id}")
    suspend fun getRequest(
        @Path("request_id") requestId: Int,
    ): Response<ServerResponse<RequestModel>>

    @GET("v1/request/{request_id}/comments")
    suspend fun getRequestComments(
        @Path("request_id") requestId: Int,
        @Query("page") page: Int,
        @Query("num") num: Int,
    ): Response<ResponseDataList<CommentModel>>

    /**
     * The text is sent as an application/x-www-form-urlencoded field rather than as JSON like the
     * Map bodies.
     */
    @FormUrlEncoded
    @POST("v1/request/{item_id}/comment")
    suspend fun commentRequest(
        @Path("item_id") itemId: Int,
        @Field("text") text: String,
    ): Response<ServerResponse<BaseModel>>

    @POST("v1/request/{request_id}/follow")
    suspend fun followRequest(
        @Path("request_id") requestId: Int,
    ): Response<ServerResponse<BaseModel>>

    @DELETE("v1/request/{request_id}/follow")
    suspend fun unfollowRequest(
        @Path("request_id") requestId: Int,
    ): Response<ServerResponse<BaseModel>>


    @GET("v1/my_requests")
    suspend fun getMyRequests(
        @Query("type") type: String,
    ): Response<ServerResponse<MyRequest>>

    /**
     * A null userId leaves out the user_id query, so the list comes back without that filter;
     * getUserCollections puts the id in the path instead.
     */
    @GET("v2/collections")
    suspend fun getCollections(
        @Query("page") page: Int,
        @Query("num") num: Int,
        @Query("sort") sort: String,
        @Query("user_id") userId: Long?,
    ): Response<ResponseDataList<TalmeTroModel>>

    @GET("v2/user/{user_id}/collections")
    suspend fun getUserCollections(
        @Path("user_id") userId: Long,
        @Query("page") page: Int,
        @Query("num") num: Int,
        @Query("sort") sort: String,
    ): Response<ResponseDataList<TalmeTroModel>>

    @GET("v3/collection/{collection_uuid}")
    suspend fun getCollection(
        @Path("collection_uuid") collectionUuid: String,
    ): Response<ServerResponse<TalmeTroModel>>

    @GET("v2/collection/new/{collection_id}")
    suspend fun getNewCollection(
        @Path("collection_id") collectionId: Long,
    ): Response<ServerResponse<TalmeTroModel>>

    /**
     * The token travels as a query value, which Retrofit URL-encodes before sending.
     */
    @GET("v3/collection/import")
    suspend fun importCollection(
        @Query("token") token: String,
    ): Response<ServerResponse<TalmeTroImportData>>

    @POST("v3/collection/{collection_uuid}/clone")
    suspend fun cloneCollection(
        @Path("collection_uuid") collectionUuid: String,
    ): Response<ServerResponse<BaseModel>>

    @POST("v3/collection/{collection_uuid}/like")
    suspend fun likeCollection(
        @Path("collection_uuid") collectionUuid: String,
    ): Response<ServerResponse<BaseModel>>

    @DELETE("v3/collection/{collection_uuid}/like")
    suspend fun unlikeCollection(
        @Path("collection_uuid") collectionUuid: String,
    ): Response<ServerResponse<BaseModel>>

    @POST("v3/collection/{collection_uuid}/share")
    suspend fun shareCollection(
        @Path("collection_uuid") collectionUuid: String,
    ): Response<ServerResponse<BaseModel>>

    @GET("v3/collection/{collection_uuid}/comments")
    suspend fun getCollectionComments(
        @Path("collection_uuid") collectionUuid: String,
        @Query("page") page: Int,
        @Query("num") num: Int,
    ): Response<ResponseDataList<CommentModel>>

    @POST("v3/collection/{collection_uuid}/comment")
    suspend fun commentCollection(
        @Path("collection_uuid") collectionUuid: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): Response<ServerResponse<CommentModel>>

    @GET("v3/user/{client_id}/installed_items")
    suspend fun getInstalledItems(
        @Path("client_id") clientId: Long,
        @Query("page") page: Int,
        @Query("num") num: Int,
    ): Response<ResponseDataList<ModItemModel>>

    @POST("v3/collection")
    suspend fun createCollection(
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): Response<ServerResponse<BaseModel>>

    @PUT("v3/collection/{collection_uuid}")
    suspend fun updateCollection(
        @Path("collection_uuid") collectionUuid: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): Response<ServerResponse<BaseModel>>

    @DELETE("v3/collection/{collection_uuid}")
    suspend fun deleteCollection(
        @Path("collection_uuid") collectionUuid: String,
    ): Response<ServerResponse<BaseModel>>

    @GET
    suspend fun getItemListByUrl(@Url url: String): Response<ResponseList<ModItemModel>>

    @GET
    suspend fun getPagedItemsByUrl(@Url url: String): Response<ResponseDataList<ModItemModel>>

    @GET
    suspend fun getSkinListByUrl(@Url url: String): Response<ResponseList<SkinItemModel>>

    @GET
    suspend fun getPagedSkinsByUrl(@Url url: String): Response<ResponseDataList<SkinItemModel>>

    /**
     * AppAuthentication calls this on a client from createService(false) and reads the new access
     * token from the returned data.
     */
    @POST("v3/token_refresh")
    suspend fun refreshToken(): Response<ServerResponse<UserModel>>

    /**
     * Retrofit skips a null form field, so a call that keeps the default idToken sends only
     * platform=android.
     */
    @FormUrlEncoded
    @POST("v2/user/login/with_google")
    suspend fun signIn(
        @Field("id_token") idToken: String? = null,
        @Field("platform") platform: String = "android",
    ): Response<ServerResponse<UserModel>>

    /**
     * A null part is left out of the request, so a caller sends only the fields it changes.
     */
    @Multipart
    @POST("v2/user/me")
    suspend fun updateUser(
        @Part avatar: MultipartBody.Part?,
        @Part name: MultipartBody.Part?,
        @Part faction: MultipartBody.Part?,
        @Part biography: MultipartBody.Part?,
        @Part location: MultipartBody.Part?,
        @Part website: MultipartBody.Part?,
        @Part birthday: MultipartBody.Part?,
    ): Response<ServerResponse<UserModel>>

    @Multipart
    @POST("v3/user/me/cover")
    suspend fun uploadCover(@Part cover: MultipartBody.Part?): Response<ServerResponse<UserModel>>

    @GET("v2/user/{user_id}")
    suspend fun getUser(@Path("user_id") userId: Long): Response<ServerResponse<UserModel>>


    /**
     * Unlike the other paged calls, this one wraps its result in ServerResponse rather than
     * ResponseDataList.
     */
    @GET("v2/conversation/admin")
    suspend fun getAdminConversations(
        @Query("page") page: Int,
        @Query("num") num: Int,
    ): Response<ServerResponse<ConversationModel>>

    /**
     * The timestamp string is URL-encoded into the path, and the reply is a plain ResponseList
     * with no paging values.
     */
    @GET("v2/conversation/{conversationId}/messages/from/{timestamp}")
    suspend fun getMessagesSince(
        @Path("conversationId") conversationId: Int,
        @Path("timestamp") timestamp: String,
    ): Response<ResponseList<ConversationMessageModel>>

    /**
     * The message goes as a form field, not as a JSON body.
     */
    @FormUrlEncoded
    @POST("v2/conversation/{conversationId}/messages")
    suspend fun sendConversationMessage(
        @Path("conversationId") conversationId: Int,
        @Field("message") message: String,
    ): Response<ServerResponse<ConversationMessageModel>>

    @PUT("v2/conversation/{conversationId}/messages/{messageId}/read")
    suspend fun markMessageRead(
        @Path("conversationId") conversationId: Int,
        @Path("messageId") messageId: Int,
    ): Response<ServerResponse<BaseModel>>

    @DELETE("v2/support/{messageId}")
    suspend fun deleteSupportMessage(@Path("messageId") messageId: Int): Response<ServerResponse<BaseModel>>

    @FormUrlEncoded
    @POST("v1/request")
    suspend fun createRequest(
        @Field("title") title: String,
        @Field("text") text: String,
        @Field("type") type: Int,
    ): Response<ServerResponse<RequestModel>>

    @FormUrlEncoded
    @POST("v2/notification")
    suspend fun registerNotificationToken(
        @Field("token") token: String,
    ): Response<ServerResponse<BaseModel>>

    companion object {
        // Cached client; it is made again when the repository's baseUrl changes, and is null
        // while no baseUrl is set.
        private var client: ApiClient? = null
        // The base URL that the cached client was built for; each read of instance compares it
        // with the repository's current value.
        private var clientUrl: String? = null

        // Returns null while the repository has no baseUrl. Example: reads with URL A build a
        // client once and then reuse it; once baseUrl becomes B, the next read sees that B differs
        // from A, builds a new client and records B.
        val instance: ApiClient?
            get() {
                val url = CategoryRepository.getInstance().baseUrl ?: return null
                if (client == null || url != clientUrl) {
                    // createService reads baseUrl from the repository on its own, and clientUrl is
                    // set only after it returns, so a throw leaves the previous cache untouched.
                    client = createService()
                    clientUrl = url
                }
                return client
            }

        // @JvmOverloads gives Java callers both createService() and createService(boolean). Each
        // call builds a new OkHttpClient and Retrofit instance that is separate from the cached
        // one.
        @JvmOverloads
        fun createService(withAuthenticator: Boolean = true): ApiClient {
            val builder = OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
            // OkHttp calls the authenticator on 401 responses; leaving it out, as
            // AppAuthentication does for its refresh call, keeps a failing refresh from starting
            // another refresh inside itself.
            if (withAuthenticator) {
                builder.authenticator(AppAuthentication())
            }
            // Throws NullPointerException if the repository's baseUrl is
            // null, so it must be set before the first call. Retrofit also requires that URL to
            // end with "/".
            return Retrofit.Builder()
                .baseUrl(CategoryRepository.getInstance()!!.baseUrl!!)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(SkinFeaturedItemModel::class.java, SkinFeaturedItemAdapter()).create()))
                .build()
                .create(ApiClient::class.java)
        }
    }
}
