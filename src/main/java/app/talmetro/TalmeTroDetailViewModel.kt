/*
 * Holds one collection for the detail screen in the collection LiveData and keeps it in step with
 * a local cache, reached through TalmeTroRepository and keyed by cache_id, and with the server,
 * reached through apiService and keyed by uuid. A collection with a blank uuid has no server
 * record this code can address, so likes, sharing and server saves first run createCollection,
 * which uploads it, stores the returned uuid in the cache and then continues through its onSaved
 * callback. Edits apply to the model and cache first, then saveCollectionIfNeeded either creates
 * the collection or patches the one field named by its key. Progress is reported through state,
 * shareLoadingState and actionState, and failures end in showToast or showAlert instead of
 * escaping as exceptions.
 */
package app.talmetro

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.config.AppConfig
import app.repository.CategoryRepository
import app.constants.LoadState
import app.contextutil.getAppName
import app.repository.TalmeTroRepository
import app.norvatra.LogTag
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.cover
import com.cytetra.mcpe.craftmaster.repository.model.toEntity
import com.cytetra.mcpe.craftmaster.repository.model.toModel
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class TalmeTroDetailViewModel : ListViewModel() {
    /**
     * Exposes the inherited repository under this name; every network call below goes through it.
     */
    val apiService get() = repository

    /**
     * collectionId and collectionUuid are the lookup keys getCollectionDetail falls back to while
     * no collection is loaded.
     */
    var collectionId: Long? = null
    var collectionUuid: String? = null
    /**
     * Short share link, set only when createShareLink's build succeeds.
     */
    var shareUrl: String? = null

    var dirty = false

    val collection = MutableLiveData<TalmeTroModel>()
    val shareLoadingState = MutableLiveData(LoadState.NONE)
    val actionState = MutableLiveData(LoadState.NONE)
    val comments = MutableLiveData<List<CommentModel>>()

    /**
     * Toggles the like optimistically: the new liked flag and count are shown before the server
     * answers, and launchLike reverts them on error. With likeNum 0 and liked true, unliking gives
     * -1, which is clamped to 0.
     */
    fun likeCollection() {
        viewModelScope.launch {
            // Works on a copy so the value assigned back to the LiveData is a different object
            // from the one observers already hold.
            var detail = collection.value?.copy() ?: return@launch
            val oldNum = detail.likeNum
            val isLiked = !detail.liked
            var setNum = detail.likeNum
            if (isLiked) {
                setNum += 1
            } else {
                setNum -= 1
            }
            if (setNum < 0) setNum = 0
            detail.liked = isLiked
            detail.likeNum = setNum

            // A blank uuid means the server cannot take the like yet, so the collection is created
            // first; the callback re-reads the current collection, applies the new uuid and the
            // toggle, and only then sends the like.
            if (detail.uuid.isNullOrBlank() == true) {
                createCollection(onSaved = { uuid ->
                    detail = collection.value?.copy() ?: return@createCollection
                    detail.uuid = uuid
                    detail.liked = isLiked
                    detail.likeNum = setNum
                    collection.value = detail
                    collectionUuid = uuid
                    launchLike(detail, isLiked, oldNum)
                })
            } else {
                collection.value = detail
                launchLike(detail, isLiked, oldNum)
            }
        }
    }

    /**
     * Sends the like or unlike in its own coroutine. Only a thrown exception triggers the
     * rollback, which restores the opposite flag and oldNum on the given model and republishes it;
     * an error returned without an exception is not examined.
     */
    fun launchLike(detail: TalmeTroModel, isLiked: Boolean, oldNum: Int) {
        viewModelScope.launch {
            try {
                // The uuid is passed as stored; a caller coming through likeCollection has set it
                // beforehand.
                if (isLiked) apiService.likeCollection(detail.uuid) else apiService.unlikeCollection(detail.uuid)
            } catch (e: Exception) {
                e.printStackTrace()
                detail.liked = !isLiked
                detail.likeNum = oldNum
                collection.value = detail
            }
        }
    }

    fun cloneCollection() {
        viewModelScope.launch {
            val model = collection.value ?: return@launch
            // One millisecond timestamp serves as the new cache key and as the created and updated
            // times.
            val now = Date().time
            val entity = model.toEntity()
            // A collection made by someone else is copied as a new private local collection with
            // id -1 and an empty uuid; a user's own collection keeps its id and uuid in the copy.
            if (entity.createdBy?.id != CategoryRepository.getInstance()?.user?.id) {
                entity.id = -1
                entity.uuid = ""
                entity.hasPublic = false
            }
            entity.cache_id = now
            entity.created = now
            entity.updated = now
            entity.state = 0
            // The copy is always owned by the current user, whoever created the source.
            entity.createdBy = CategoryRepository.getInstance()?.user
            TalmeTroRepository.getInstance()?.insert(entity)
            showToast("Collection ${model.name} created")
            // Reports the clone against the source collection's uuid, read from collection.value,
            // not the new entity.
            sendCollectionCloned()
        }
    }

    /**
     * Fetches the server version by uuid, or by a positive id when no uuid is known, then merges
     * it. With nothing loaded, the server version is shown; with a loaded but uncached collection,
     * the server version replaces it; with a cached collection, only server-side fields are copied
     * into the local copy and cache. Comments are loaded afterwards in each case.
     */
    fun getCollectionDetail() {
        viewModelScope.launch {
            val data = collection.value?.copy()
            val id = data?.id ?: collectionId
            var uuid = data?.uuid ?: collectionUuid
            // Returns silently when there is neither a positive id nor a non-blank uuid to query.
            if ((id == null || id < 1) && uuid.isNullOrBlank()) {
                return@launch
            }
            val response = try {
                when {
                    // A known uuid always wins over the numeric id.
                    !uuid.isNullOrBlank() -> {
                        apiService.getCollectionDetail(uuid)
                    }

                    else -> {
                        // A non-positive id yields a null response, which ends in the error toast
                        // below.
                        id?.takeIf { it > 0 }?.let {
                            apiService.getCollectionDetailById(it)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            val detail = response?.data
            if (detail == null) {
                // Covers a thrown exception, a missing response and a response without data,
                // preferring the server's message when one exists.
                showToast(response?.message ?: "Have something error, please try again later!")
                return@launch
            }

            if (data == null) {
                collection.value = detail
                loadComments(detail.uuid)
                return@launch
            }

            // A local collection that had no uuid adopts the server's and records it on its cache
            // row.
            if (data.uuid.isNullOrBlank()) {
                data.uuid = detail.uuid
                TalmeTroRepository.getInstance()
                    ?.updateTimestamp(data.cache_id, data.uuid)
            }

            uuid = data.uuid
            collectionUuid = uuid
            // A cache_id below 1 means the collection is not in the local cache, so the server
            // version is shown unchanged.
            if (data.cache_id < 1L) {
                collection.value = detail
                if (uuid.isNullOrBlank().not()) {
                    loadComments(uuid!!)
                }
                return@launch
            }

            // For a cached collection, likes, share and get counts always come from the server,
            // while the local name, description and tags are kept.
            data.let { model ->
                model.liked = detail.liked
                model.likeNum = detail.likeNum
                model.shareNum = detail.shareNum
                model.getNum = detail.getNum
                // On a disagreement about the public flag the server value wins and is written to
                // the cache.
                if (model.hasPublic != detail.hasPublic) {
                    model.hasPublic = detail.hasPublic
                    TalmeTroRepository.getInstance()?.updatePublicStatus(
                        collection.value!!.uuid,
                        collection.value!!.cache_id,
                        detail.hasPublic
                    )
                }
                // Local items are replaced by the server's only when the local list is empty or
                // any item lacks a uuid; three local items with one missing uuid get replaced,
                // three with uuids are kept.
                if ((model.items.isNullOrEmpty() || (model.items!!.count { it.uuid.isNullOrBlank() }) > 0)) {
                    model.items = detail.items
                    TalmeTroRepository.getInstance()?.updateItems(
                        model.uuid,
                        model.cache_id,
                        model.items ?: arrayListOf()
                    )
                }
            }

            // Debug log of how many items the cache row now holds.
            LogTag.log(
                "--->>>> getCollectionDetail:response--3:_ ${
                    TalmeTroRepository.getInstance()?.findByCacheId(data.cache_id)?.items?.size
                }"
            )
            // data is a copy, so this publishes a new instance carrying the merged fields.
            collection.value = data
            loadComments(data.uuid)
        }
    }

    /**
     * A failed call or an empty result leaves the previous comments value untouched.
     */
    fun loadComments(collectionUuid: String) {
        viewModelScope.launch {
            val response = try {
                apiService.getCommentsItemCollection(collectionUuid, 1, 3)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            // Only a non-empty list is published.
            response?.data?.items?.takeIf { items ->
                items.isNotEmpty()
            }?.let {
                comments.value = it
            }
        }
    }

    /**
     * Flips the public flag, updates the cache, then syncs the change with the server or creates
     * the collection.
     */
    fun changePublicStatus() {
        viewModelScope.launch {
            val detail = collection.value?.copy() ?: return@launch
            state.value = LoadState.LOADING
            // A null flag counts as not public, so null becomes true.
            detail.hasPublic = detail.hasPublic != true
            collection.value = detail
            TalmeTroRepository.getInstance()?.updatePublicStatus(
                detail.uuid,
                detail.cache_id,
                detail.hasPublic
            )
            // The key "public" sends only the public flag when the collection already has a uuid.
            saveCollectionIfNeeded("public")
            // saveCollectionIfNeeded launches its own coroutine, so this runs before the server
            // call finishes; that call's result then sets state again.
            state.value = LoadState.NONE
        }
    }

    /**
     * Starts a share: a collection with no uuid is created first and linked from the callback,
     * otherwise the share is reported to the server and the link is built. shareLoadingState stays
     * LOADING until the link finishes or creation fails.
     */
    fun shareCollection() {
        // The application instance is needed for the app name in the link preview texts.
        MCApplication.instance ?: return
        val detail = collection.value ?: return
        shareLoadingState.value = LoadState.LOADING
        // On this path the share itself is not reported with sendCollectionShared.
        if (detail.uuid.isNullOrBlank()) {
            createCollection(onSaved = { uuid ->
                detail.uuid = uuid
                detail.state = 0
                collection.value = detail
                createShareLink(detail)
            })
            return
        }

        // Runs in a separate coroutine, so link building does not wait for it.
        sendCollectionShared()
        createShareLink(detail)
    }

    /**
     * Builds a short dynamic link to the collection with a social preview and analytics tags. The
     * result arrives asynchronously in shareUrl, and shareLoadingState is moved to DONE. The
     * model's uuid must already be set, since it goes into both the link and the analytics
     * content.
     */
    fun createShareLink(
        detail: TalmeTroModel,
    ) {
        // A blank cover or a parse exception falls back to the configured default image.
        val imageUri = try {
            if (detail.cover().isNullOrBlank().not()) {
                Uri.parse(detail.cover())
            } else {
                Uri.parse(AppConfig.defaultImageUrl())
            }
        } catch (e: Exception) {
            Uri.parse(AppConfig.defaultImageUrl())
        }

        // The uuid is appended as the collection_uuid query parameter of the share base URL.
        val link = AppConfig.shareBaseUrl().plus("?collection_uuid=${detail.uuid}")
        // The Android parameters are built with no options set.
        val builder = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(link))
            .setDomainUriPrefix(AppConfig.dynamicLinkDomain())
            .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
            .setGoogleAnalyticsParameters(
                DynamicLink.GoogleAnalyticsParameters.Builder()
                    .setSource("craftmaster_app")
                    .setMedium("collection_share")
                    .setCampaign("user_share_collection")
                    .setContent(detail.uuid)
                    .build()
            )
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(
                        "${detail.name} Collection by Free with ${getAppName(MCApplication.instance!!)}"
                    )
                    .setDescription(
                        "Unlimited Free MineCraft mod, map, seed, skin,... on ${getAppName(MCApplication.instance!!)}. Download Free Now!"
                    )
                    .setImageUrl(imageUri)
                    .build()
            )
            .setNavigationInfoParameters(
                DynamicLink.NavigationInfoParameters.Builder()
                    .setForcedRedirectEnabled(true)
                    .build()
            )

        // iOS parameters are only attached when a bundle id is configured
        val iosParameters = if (AppConfig.iosBundleId().isNullOrEmpty().not()) {
            // Store id and custom scheme are each added only when configured.
            val iosBuilder = DynamicLink.IosParameters.Builder(AppConfig.iosBundleId())
            if (AppConfig.iosAppStoreId().isNullOrEmpty().not()) {
                iosBuilder.setAppStoreId(AppConfig.iosAppStoreId())
            }
            if (AppConfig.iosCustomScheme().isNullOrEmpty().not()) {
                iosBuilder.setCustomScheme(AppConfig.iosCustomScheme())
            }
            iosBuilder.build()
        } else {
            null
        }
        if (iosParameters != null) {
            builder.setIosParameters(iosParameters)
        }
        if (builder.domainUriPrefix.isNullOrBlank()) {
            builder.setDomainUriPrefix(AppConfig.dynamicLinkDomain())
        }
        // The completion listener runs on the main thread, where setting LiveData values is
        // allowed.
        builder.buildShortDynamicLink().addOnCompleteListener { shortLink ->
            if (shortLink.isSuccessful) {
                val shortUrl = shortLink.result.shortLink
                shareUrl = shortUrl?.toString()
            }
            // Also reached when the build fails and no earlier link was stored.
            if (shareUrl.isNullOrBlank()) {
                showToast("Have something error, please try again later!")
            }
            // Moves to DONE only while still loading, so a state set elsewhere in the meantime is
            // not overwritten.
            if (shareLoadingState.value == LoadState.LOADING) {
                shareLoadingState.value = LoadState.DONE
            }
        }
    }

    /**
     * Fire-and-forget share report; a missing uuid skips it and any exception is ignored.
     */
    fun sendCollectionShared() {
        viewModelScope.launch {
            val detail = collection.value ?: return@launch
            detail.uuid ?: return@launch
            try {
                apiService.collectionShared(detail.uuid)
            } catch (e: Exception) {
            }
        }
    }

    private fun sendCollectionCloned() {
        viewModelScope.launch {
            // Nothing is reported while CategoryRepository is unavailable.
            if (CategoryRepository.isAvailable() == false) {
                return@launch
            }
            val detail = collection.value ?: return@launch
            detail.uuid ?: return@launch
            try {
                apiService.collectionCloned(detail.uuid)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Uploads the current collection as a new server record. On success it stores the returned
     * uuid, resets state to 0, updates the cache row and publishes the model, then calls onSaved
     * with the uuid. On failure it resets state and share loading, shows an alert, and onSaved is
     * never called. silent only suppresses the "Saved" toast.
     */
    fun createCollection(
        silent: Boolean = false,
        onSaved: ((uuid: String) -> Unit)? = null
    ) {
        viewModelScope.launch {
            val detail = collection.value ?: return@launch
            // Each item is referenced by its uuid when present, otherwise by its id, so the list
            // may mix both.
            val items = detail.items?.map {
                if (it.uuid.isNullOrBlank().not()) it.uuid!! else it.id
            }
            // Sends the first image file of each item that has any; items without images
            // contribute nothing.
            val files = detail.items
                ?.filter { it.imageFiles.isNullOrEmpty() == false }
                ?.map { it.imageFiles!!.first() }
            val response = try {
                apiService.createCollection(
                    detail.name,
                    detail.description,
                    detail.tags,
                    items,
                    files,
                    detail.hasPublic == true
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val cloudDetail = response?.data
            // Success requires a non-blank uuid in the response, not just a response.
            if (cloudDetail?.uuid.isNullOrBlank()) {
                state.value = LoadState.NONE
                if (shareLoadingState.value == LoadState.LOADING) {
                    shareLoadingState.value = LoadState.NONE
                }
                showAlert(response?.message ?: "Have something error, please try again later!")
                return@launch
            }

            // Reached only when the returned uuid is non-blank.
            detail.uuid = response!!.data!!.uuid!!
            detail.state = 0
            TalmeTroRepository.getInstance()?.updateStatus(detail.cache_id, detail.uuid)
            // postValue applies the new value asynchronously rather than immediately.
            collection.postValue(detail)
            state.value = LoadState.DONE
            if (silent.not()) {
                showToast("Saved")
            }
            onSaved?.invoke(detail.uuid)
        }
    }

    /**
     * Patches an existing server collection; the key picks which fields are sent, and "all" sends
     * every field. An unknown key sends nothing and ends in the alert.
     */
    private fun updateCollection(silent: String) {
        viewModelScope.launch {
            val detail = this@TalmeTroDetailViewModel.collection.value ?: return@launch
            val response = try {
                // The "data" and "all" branches build item references and images the same way
                // createCollection does.
                when (silent) {
                    "description" -> {
                        apiService.updateCollection(
                            detail.uuid,
                            description = detail.description,
                        )
                    }

                    "name" -> {
                        apiService.updateCollection(
                            detail.uuid,
                            name = detail.name,
                        )
                    }

                    "data" -> {
                        val items = detail.items?.map {
                            if (it.uuid.isNullOrBlank().not()) it.uuid!! else it.id
                        }
                        val files = detail.items
                            ?.filter { it.imageFiles.isNullOrEmpty() == false }
                            ?.map { it.imageFiles!!.first() }
                        apiService.updateCollection(
                            detail.uuid,
                            data = items,
                            images = files,
                        )
                    }

                    "tags" -> {
                        apiService.updateCollection(
                            detail.uuid,
                            tags = detail.tags,
                        )
                    }

                    "public" -> {
                        apiService.updateCollection(
                            detail.uuid,
                            hasPublic = detail.hasPublic
                        )
                    }

                    "all" -> {
                        val items = detail.items?.map {
                            if (it.uuid.isNullOrBlank().not()) it.uuid!! else it.id
                        }
                        val files = detail.items
                            ?.filter { it.imageFiles.isNullOrEmpty() == false }
                            ?.map { it.imageFiles!!.first() }
                        apiService.updateCollection(
                            detail.uuid,
                            detail.name,
                            detail.description,
                            detail.tags,
                            items,
                            files,
                            detail.hasPublic
                        )
                    }

                    else -> null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // The update counts as saved only when the response carries a data id.
            if (response?.data?.id == null) {
                state.value = LoadState.NONE
                showAlert(response?.message ?: "Have something error, please try again later!")
            } else {
                state.value = LoadState.DONE
                showToast("Saved")
            }
        }
    }

    /**
     * Reloads the collection. When nothing is loaded or it is not cached, only the server fetch
     * runs; otherwise the cached row is republished first and the server fetch then merges into
     * it.
     */
    fun refreshCollection() {
        viewModelScope.launch {
            val collection = collection.value
            // This local collection shadows the LiveData of the same name, hence the qualified
            // references below.
            if (collection == null || collection.cache_id < 1L) {
                getCollectionDetail()
                return@launch
            }
            val cachedId = this@TalmeTroDetailViewModel.collection.value?.cache_id ?: return@launch
            val cacheDetail = TalmeTroRepository.getInstance()
                ?.findByCacheId(cachedId) ?: return@launch
            this@TalmeTroDetailViewModel.collection.postValue(cacheDetail.toModel())

            // A cached collection with no positive id, some items, no uuid and the public flag set
            // is uploaded when CategoryRepository is available. That upload runs in parallel with
            // the fetch below.
            if (cacheDetail.id <= 0 && (cacheDetail.items?.size ?: 0) > 0) {
                if (cacheDetail.uuid.isNullOrBlank() && cacheDetail.hasPublic == true) {
                    if (CategoryRepository.isAvailable()) {
                        createCollection()
                    }
                }
            }
            getCollectionDetail()
        }
    }

    /**
     * Creates the collection with all its fields when it has no uuid, otherwise patches only the
     * field named by the key.
     */
    private fun saveCollectionIfNeeded(silent: String) {
        viewModelScope.launch {
            val detail = collection.value ?: return@launch
            if (detail.uuid.isNullOrBlank()) {
                createCollection()
                return@launch
            }
            updateCollection(silent)
        }
    }

    /**
     * Persists the item list after an edit, then syncs it with the server when the collection
     * needs it.
     */
    fun saveItems() {
        viewModelScope.launch {
            val detail = collection.value ?: return@launch
            state.value = LoadState.LOADING
            // apply changes each item in place, so the selected flag is cleared on the model
            // objects already held by the collection too.
            val selectedItems = detail.items?.map { model ->
                model.apply {
                    this.selected = false
                }
            }
            TalmeTroRepository.getInstance()?.updateItems(
                detail.uuid,
                detail.cache_id,
                selectedItems ?: arrayListOf()
            )
            // Stays local when there is no uuid and either there are no items or the collection is
            // not public; a blank uuid with a null public flag is saved locally only.
            if (detail.uuid.isNullOrBlank() && (selectedItems == null || detail.hasPublic != true)) {
                showToast("Saved")
                state.value = LoadState.DONE
                return@launch
            }
            saveCollectionIfNeeded("data")
        }
    }

    /**
     * Same local-then-server flow as saveTags, for the description field.
     */
    fun saveDescription(description: String?) {
        viewModelScope.launch {
            val detail = collection.value ?: return@launch
            state.value = LoadState.LOADING
            detail.description = description
            TalmeTroRepository.getInstance()
                ?.updateDescription(detail.uuid, detail.cache_id, detail.description)
            // A collection without uuid that is not public is saved locally only.
            if (detail.uuid.isNullOrBlank() && detail.hasPublic != true) {
                showToast("Saved")
                state.value = LoadState.NONE
                return@launch
            }
            saveCollectionIfNeeded("description")
        }
    }

    /**
     * Stores the tags on the model and cache, then syncs them with the server when the collection
     * needs it.
     */
    fun saveTags(tags: String?) {
        viewModelScope.launch {
            val detail = collection.value ?: return@launch
            state.value = LoadState.LOADING
            detail.tags = tags
            TalmeTroRepository.getInstance()
                ?.updateTags(detail.uuid, detail.cache_id, detail.tags)
            if (detail.uuid.isNullOrBlank() && detail.hasPublic != true) {
                showToast("Saved")
                state.value = LoadState.NONE
                return@launch
            }
            saveCollectionIfNeeded("tags")
        }
    }

    /**
     * Renames on a copy, publishes it, writes the name to the cache, then syncs when the check
     * below requires it.
     */
    fun renameCollection(name: String) {
        viewModelScope.launch {
            val detail = collection.value?.copy() ?: return@launch
            state.value = LoadState.LOADING
            detail.name = name
            collection.value = detail
            TalmeTroRepository.getInstance()
                ?.updateName(collection.value!!.uuid, collection.value!!.cache_id, name)
            // This check uses both id and uuid to decide whether a server sync is needed.
            if (detail.id <= 0 && detail.uuid.isNullOrBlank() && detail.hasPublic != true) {
                state.value = LoadState.NONE
                return@launch
            }

            saveCollectionIfNeeded("name")
        }
    }

    /**
     * Deletes the collection from the server when it has a uuid, ignoring server errors, and
     * always removes the cache row.
     */
    fun deleteCollection() {
        viewModelScope.launch {
            val detail = collection.value ?: return@launch
            actionState.value = LoadState.LOADING
            // A collection without uuid was never uploaded, so only the local row is removed.
            if (detail.uuid.isNullOrBlank() == false) {
                try {
                    apiService.deleteCollection(detail.uuid)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Runs even when the server delete threw.
            TalmeTroRepository.getInstance()?.delete(detail.cache_id)
            // Waits 500 ms before actionState reports DONE.
            delay(500)
            actionState.value = LoadState.DONE
        }
    }

}

// On failure, shows the error and restores the previous like state.
internal suspend fun TalmeTroDetailViewModel.sendLikeCollection(
        model: TalmeTroModel, liked: Boolean, likeNum: Int) {
    val response = try {
        if (liked) apiService.likeCollection(model.uuid)
        else apiService.unlikeCollection(model.uuid)
    } catch (e: Exception) {
        null
    }

    // Failure means a response without data, whether from an exception or an error reply; liked is
    // set to the opposite of the requested value and likeNum to the value passed in.
    if (response?.data == null) {
        val oldModel = collection.value ?: return

        val newModel = oldModel.copy() ?: return
        showToast(response?.message ?: "Have something error, please try again later!")
        newModel.liked = !liked
        newModel.likeNum = likeNum
        this@sendLikeCollection.collection.value = newModel
    }
}

/**
 * Callback for createCollection's onSaved in the like flow: stores the new uuid on the held model,
 * then sends the like through launchLike, whose rollback restores likeNum as the previous count.
 */
internal class UuidSaveCallback(private val model: TalmeTroModel,
                                private val viewModel: TalmeTroDetailViewModel,
                                private val liked: Boolean,
                                private val likeNum: Int) : (String) -> Unit {
    override fun invoke(uuid: String) {
        // Save uuid
        this@UuidSaveCallback.model.uuid = uuid

        // Send like collection
        viewModel.launchLike(this@UuidSaveCallback.model, this@UuidSaveCallback.liked, this@UuidSaveCallback.likeNum)
    }

}

/**
 * Callback for createCollection's onSaved in the share flow: stores the new uuid on the held
 * model, reports the share, then builds the share link for that model.
 */
internal class UuidUpdateCallback(
        private val model: TalmeTroModel,
        private val viewModel: TalmeTroDetailViewModel) : (String) -> Unit {
    override fun invoke(uuid: String) {

        // Save uuid
        this@UuidUpdateCallback.model.uuid = uuid

        viewModel.sendCollectionShared()

        viewModel.createShareLink(model)
    }

}
