/*
 * Drives a detail screen for one mod item by merging the locally stored record with the server
 * copy and publishing the result through LiveData. A refresh shows the local record first, then
 * fetches the server record and copies the bookmark flag and local file path onto it. A non-forced
 * refresh then chains loadComments, which in turn calls loadRelated. The bookmark, save and rating
 * methods write a new or edited item back to `item`, and checkCached reconciles the bookmark and
 * file fields against the local store. generateShareUrl builds a Firebase short dynamic link
 * asynchronously and reports progress through loadState and shareUrl.
 */
package app.soldario

import android.net.Uri
import app.base.BaseViewModel
import app.config.AppConfig
import app.repository.CategoryRepository
import app.constants.LoadState
import app.contextutil.getAppName
import app.contextutil.toJson2
import app.repository.DataCacheRepository
import app.repository.ItemFileCacheRepository
import app.repository.ModItemRepository
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.norvatra.FirebaseTracker
import app.norvatra.NorvaTraBuilder
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.imageUrl
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

class LorroZoViewModel : BaseViewModel() {

    /**
     * itemId and itemUuid identify the item before `item` has a value; refresh fills itemUuid from
     * the local record or the server response once it is known.
     */
    var itemId: Int? = null
    var itemUuid: String? = null
    private var delayEnabled = true
    val item = MutableLiveData<ModItemModel>()
    val relatedItems = MutableLiveData<List<ModItemModel>>()
    val comments = MutableLiveData<List<CommentModel>>()

    var shareUrl: String? = null
    /**
     * Tracks only the share-link build: LOADING while it runs and DONE after either listener
     * fires. refresh reports through the inherited `state` instead.
     */
    val loadState: MutableLiveData<LoadState> = MutableLiveData(LoadState.NONE)

    /**
     * `force` only decides whether comments (and, through them, related items) are reloaded
     * afterwards; the local lookup and server fetch run either way.
     */
    fun refresh(force: Boolean = false) {
        viewModelScope.launch {
            var localItem = item.value
            // At least one identifier is needed; with none there is nothing to look up.
            if (localItem == null && itemId == null && itemUuid.isNullOrBlank()) return@launch
            // The lookup key prefers the shown item's fields over itemId/itemUuid. A missing id
            // becomes 0, so the lookup then depends on the uuid.
            var cachedItem = ModItemRepository.getInstance()?.getModItem(localItem?.id ?: itemId ?: 0, localItem?.uuid ?: itemUuid)
            // Only the first refresh waits before loading
            if (delayEnabled) delay(500)
            delayEnabled = false
            // On first load the local copy, if any, is shown at once and the screen is marked
            // REFRESHING. An item already shown is marked bookmarked when a local record exists,
            // and takes its file and, if its own list is empty, its files.
            if (localItem == null) {
                cachedItem?.let {
                    item.value = cachedItem
                }
                localItem = cachedItem
                state.value = LoadState.REFRESHING
            } else {
                if (cachedItem != null) {
                    localItem?.bookmarked = true
                    localItem?.file = cachedItem.file
                    if (localItem?.files.isNullOrEmpty() && !cachedItem.files.isNullOrEmpty()) {
                        localItem?.files = cachedItem.files
                    }
                    item.value = localItem
                }
            }
            // The fetch by id is used only when neither the item nor itemUuid has a uuid;
            // otherwise the uuid wins. A failed call is printed and leaves responseData null, so
            // the current item stays on screen.
            var responseData: ModItemModel? = null
            try {
                responseData = if (localItem?.uuid.isNullOrBlank() && itemUuid.isNullOrBlank()) {
                    repository.getItemDetailById(localItem?.id ?: itemId!!)?.data
                } else {
                    repository.getItemDetail(localItem?.uuid ?: itemUuid!!)?.data
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            responseData?.let {
                // If the first key found no local record, this retries with the server's id and
                // uuid, which may match a record stored under other identifiers.
                if (cachedItem == null) {
                    cachedItem = ModItemRepository.getInstance()?.getModItem(it.id, it.uuid)
                }
                // The server copy replaces `item`, so the local-only fields bookmarked and file
                // are copied from the record. Without a record they become false and null.
                migrateUUIDAndFileIfNeeded(cachedItem, it)
                it.bookmarked = cachedItem?.bookmarked ?: false
                it.file = cachedItem?.file
                item.value = it
            }
            // Filled only once, so later calls (comments, related, rateItem) have a uuid even when
            // the screen was opened by id.
            if (itemUuid.isNullOrBlank()) itemUuid = cachedItem?.uuid ?: responseData?.uuid
            state.value = LoadState.NONE
            if (!force) loadComments()
        }
    }

    /**
     * Publishes a changed copy only when the bookmark or file disagrees with the local store.
     * Example: the record has file "a" and the item shows bookmarked with file "b", so the copy
     * gets file "a". With no record, any bookmark or file is cleared.
     */
    fun checkCached() {
        viewModelScope.launch {
            var localItem = item.value ?: return@launch
            var oldLocalItem = localItem.copy()
            val cachedItem = ModItemRepository.getInstance()?.getModItem(localItem.id, localItem.uuid)
            // Relies on ModItemModel equality; an identical record means nothing needs updating.
            if (oldLocalItem == cachedItem) return@launch
            if (cachedItem != null) {
                if (oldLocalItem.bookmarked == false || oldLocalItem.file != cachedItem.file) {
                    oldLocalItem.bookmarked = true
                    oldLocalItem.file = cachedItem.file
                    item.value = oldLocalItem
                }
            } else {
                if (oldLocalItem.bookmarked == true) {
                    oldLocalItem.bookmarked = false
                    oldLocalItem.file = null
                    item.value = oldLocalItem
                } else if (!oldLocalItem.file.isNullOrBlank()) {
                    oldLocalItem.bookmarked = false
                    oldLocalItem.file = null
                    item.value = oldLocalItem
                }
            }
        }
    }

    /**
     * Brings an older local record up to date with the server copy. It stores the server uuid when
     * the record lacks one, stores the server file list when the record has none, and links an
     * already downloaded file to its matching server entry. serverItem.uuid must be non-null
     * whenever cachedItem is non-null, because it is asserted with !!.
     */
    suspend fun migrateUUIDAndFileIfNeeded(cachedItem: ModItemModel?, serverItem: ModItemModel) {
        if (cachedItem == null) return
        if (cachedItem.uuid.isNullOrBlank()) {
            ModItemRepository.getInstance()?.updateModItem(cachedItem.id, serverItem.uuid!!)
        }
        // Set on the in-memory record too, so the steps below use the server uuid.
        cachedItem.uuid = serverItem.uuid!!
        // A record that already has files counts as migrated, so the remaining steps are skipped.
        if (!cachedItem.files.isNullOrEmpty()) return
        val filesJson = serverItem.files?.toJson2()
        ModItemRepository.getInstance()?.updateModItemDescription(cachedItem.uuid!!, filesJson)
        val context = MCApplication.instance ?: return
        if (cachedItem.file.isNullOrBlank()) return
        if (serverItem.files.isNullOrEmpty()) return
        // The linking steps below run only when the local file resolves and exists on external
        // storage.
        val oldFile = NorvaTraBuilder.getExternalFile(context, cachedItem.file) ?: return
        if (!oldFile.exists()) return
        // The server entry is picked when its path contains the local file's name without its
        // extension.
        val cachedServerFile = serverItem.files!!.firstOrNull {
            it.path.contains(oldFile.nameWithoutExtension)
        } ?: return
        // Stops if an item file with this uuid and path is already in CategoryRepository's items,
        // so no duplicate entry is registered.
        val cacheFile = CategoryRepository.getInstance().items.firstOrNull {
            it.bookUUID == cachedItem.uuid && it.path == cachedServerFile.path
        }
        if (cacheFile != null) return
        // Registers the existing local file path under the server file's name and path.
        ItemFileCacheRepository.getInstance()?.cacheItemFile(cachedItem.uuid!!, cachedServerFile.name, cachedServerFile.path, cachedItem.file!!)
    }

    /**
     * The related list is replaced only by a non-empty result; a failure or an empty response
     * keeps the previous list. The text "null" is sent when no uuid is known.
     */
    fun loadRelated() {
        viewModelScope.launch {
            val response = try {
                repository.getItemRelated(item.value?.uuid ?: itemUuid ?: "null")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val data: List<ModItemModel>? = response?.data
            if (!data.isNullOrEmpty()) {
                relatedItems.value = data!!
            }
        }
    }

    fun loadComments() {
        viewModelScope.launch {
            val response = try {
                // Only the first page of three comments is fetched, and the list is left unchanged
                // when the result is empty or the call fails.
                repository.getCommentsItem(item.value?.uuid ?: itemUuid ?: "null", page = 1, pageSize = 3)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (!response?.data?.items.isNullOrEmpty()) {
                comments.value = response!!.data!!.items
            }
            // Runs whatever the comment result is, so one loadComments call loads both lists.
            loadRelated()
        }
    }

    /**
     * Toggles liked on a copy. Example: likeNum 7 and not liked becomes liked with 8 and
     * bookmarked; toggling again gives 7, and the count never drops below 0. Unliking leaves
     * bookmarked as it was.
     */
    fun bookmarkItem() {
        viewModelScope.launch {
            val oldItemModel = item.value ?: return@launch
            val localItemModel = oldItemModel.copy()
            localItemModel.liked = !localItemModel.liked
            if (localItemModel.liked) {
                localItemModel.likeNum++
                localItemModel.bookmarked = true
            } else {
                if (localItemModel.likeNum > 0) localItemModel.likeNum--
            }
            item.value = localItemModel
            // The copy is stored locally on both like and unlike.
            ModItemRepository.getInstance()?.addModItem(localItemModel)
            if (!oldItemModel.uuid.isNullOrBlank()) {
                try {
                    repository.itemDownloaded(oldItemModel.uuid!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Runs after `item.value` has been set above, so it reconciles the new copy against
            // the store.
            checkCached()
            // Server like/unlike is sent only when a user token exists; errors are printed and the
            // local toggle remains.
            if (!CategoryRepository.getInstance().user?.accessToken.isNullOrBlank()) {
                try {
                    if (localItemModel.liked) repository.likeItem(localItemModel.uuid ?: "null") else repository.unlikeItem(localItemModel.uuid ?: "null")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Edits the current item in place rather than a copy, then reassigns it so observers are
     * notified. Errors from the download report are ignored.
     */
    suspend fun saveModItem() {
        val localItemModel = item.value ?: return
        localItemModel.bookmarked = true
        item.value = localItemModel
        ModItemRepository.getInstance()?.addModItem(localItemModel)
        if (!localItemModel.uuid.isNullOrBlank()) {
            try {
                repository.itemDownloaded(localItemModel.uuid!!)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Rounds to the nearest whole star, with .5 rounding up: 3.7 gives 4.0 and 2.5 gives 3.0.
     * Values below 0.5 match no branch and are kept as given. Returns false for no item, a
     * non-positive rate or a server error; the rounded rating stays shown even after an error.
     */
    suspend fun rateItem(rate: Float): Boolean {
        if (item.value == null) return false
        if (rate <= 0f) {
            return false
        }
        item.value?.let {
            val localItemModel = it.copy()
            localItemModel.rated = rate
            if (localItemModel.rated!! >= 4.5f) {
                localItemModel.rated = 5.0f
            } else if (localItemModel.rated!! >= 3.5f) {
                localItemModel.rated = 4.0f
            } else if (localItemModel.rated!! >= 2.5f) {
                localItemModel.rated = 3.0f
            } else if (localItemModel.rated!! >= 1.5f) {
                localItemModel.rated = 2.0f
            } else if (localItemModel.rated!! >= 0.5f) {
                localItemModel.rated = 1.0f
            }
            item.value = localItemModel
            try {
                // Sends itemUuid, which refresh fills, or an empty string when it is unset.
                repository.rateItem(itemUuid ?: "", localItemModel.rated!!)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            return true
        }
        return false
    }

    /**
     * Only the displayed rating is reset; nothing is sent to the server.
     */
    fun clearRating() {
        item.value?.let {
            val localItemModel = it.copy()
            localItemModel.rated = 0f
            item.value = localItemModel
        }
    }

    fun checkUserHasRated() {
        viewModelScope.launch {
            DataCacheRepository.getInstance()?.setUserHasRated()
        }
    }

    /**
     * The local open count is recorded for every user; the server play call needs a logged-in user
     * and a known uuid.
     */
    fun playItem() {
        viewModelScope.launch {
            DataCacheRepository.getInstance()?.itemOpened()
            if (!CategoryRepository.isLoggedIn()) return@launch
            val uuid = item.value?.uuid ?: return@launch
            try {
                repository.playItem(uuid)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Does nothing when MCApplication.instance is null, leaving loadState unchanged.
     */
    fun generateShareUrl() {
        val context = MCApplication.instance ?: return
        viewModelScope.launch {
            loadState.value = LoadState.LOADING
            // A blank image URL or a parse exception falls back to the default image.
            val imageUri = try {
                val model = item.value
                if (model != null && model.imageUrl().isBlank()) {
                    Uri.parse(AppConfig.defaultImageUrl())
                } else {
                    Uri.parse(item.value?.imageUrl())
                }
            } catch (e: Exception) {
                Uri.parse(AppConfig.defaultImageUrl())
            }
            // These isActive checks stop the work if the scope was cancelled between steps.
            if (!isActive) return@launch
            var domainUrl = AppConfig.dynamicLinkDomain()
            // The configured domain is used only if it contains "page.link"; otherwise a fixed
            // prefix is used.
            if (!domainUrl.contains("page.link")) domainUrl = "https://links.example"
            val dynamicLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(AppConfig.shareBaseUrl() + "?id=${item.value?.id}&item_uuid=${item.value?.uuid}"))
                .setDomainUriPrefix(domainUrl)
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
                .setGoogleAnalyticsParameters(
                        DynamicLink.GoogleAnalyticsParameters.Builder()
                            .setSource("inapp")
                            .setMedium("share")
                            .setCampaign("user_share_item")
                            .setContent("user_share_item_${item.value?.id}")
                            .build()
                    )
                .setSocialMetaTagParameters(
                        DynamicLink.SocialMetaTagParameters.Builder()
                            .setTitle("Install MineCraft ${item.value?.name} Free on ${getAppName(context)}")
                            .setDescription("Unlimited Free MineCraft mod, map, seed, skin,... on ${getAppName(context)}. Download Free Now!")
                            .setImageUrl(imageUri)
                            .build()
                    )
                .setNavigationInfoParameters(
                        DynamicLink.NavigationInfoParameters.Builder()
                            .setForcedRedirectEnabled(true)
                            .build()
                    )
            if (!isActive) return@launch
            // iOS parameters are added only when a bundle id is configured, with store id and
            // minimum version included only when non-blank.
            var iosRequest: DynamicLink.IosParameters? = null
            if (!AppConfig.iosBundleId().isBlank()) {
                val builder = DynamicLink.IosParameters.Builder(AppConfig.iosBundleId())
                if (!AppConfig.iosAppStoreId().isBlank()) {
                    builder.setAppStoreId(AppConfig.iosAppStoreId())
                }
                if (!AppConfig.iosMinimumVersion().isBlank()) {
                    builder.setMinimumVersion(AppConfig.iosMinimumVersion())
                }
                iosRequest = builder.build()
            }
            if (iosRequest != null) dynamicLink.setIosParameters(iosRequest)
            // The short link is built asynchronously and the coroutine ends here, so loadState
            // stays LOADING until one of the listeners fires.
            val shortLinkTask = dynamicLink.buildShortDynamicLink()
            shortLinkTask.addOnSuccessListener { shortDynamicLink ->
                shareUrl = shortDynamicLink.shortLink?.toString()
                if (shareUrl.isNullOrBlank()) showToast("Have something error, please try again later!")
                // Only a LOADING state moves to DONE; any other state set in the meantime is left
                // alone.
                if (loadState.value == LoadState.LOADING) loadState.value = LoadState.DONE
            }
            shortLinkTask.addOnFailureListener {
                it.printStackTrace()
                FirebaseTracker.logException(it)
                // A failure keeps any shareUrl from an earlier successful build, and the toast
                // shows only when none exists.
                if (shareUrl.isNullOrBlank()) {
                    showToast("Have something error, please try again later!")
                }
                if (loadState.value == LoadState.LOADING) loadState.value = LoadState.DONE
            }
        }
    }

}
