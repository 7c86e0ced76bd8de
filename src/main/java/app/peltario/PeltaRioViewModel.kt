/*
 * Holds the state of one skin detail screen and keeps it in step across the local
 * SkinItemRepository store, the remote repository and the LiveData the UI observes. refresh is the
 * main entry point: it resolves skinUuid, shows the stored item first, then swaps in the remote
 * item while keeping the local bookmark and file, and finally chains fetchComments and
 * fetchRelated. likeSkin, saveSkinItem and checkCached each write skinItem and reconcile it with
 * the local store, so skinUuid must be set before they or the fetchers run. generateShareUrl
 * builds a Firebase short dynamic link and reports its progress through shareState and shareUrl.
 */
package app.peltario

import android.net.Uri
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.previewImage
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import app.base.BaseViewModel
import app.config.AppConfig
import app.constants.LoadState
import app.repository.DataCacheRepository
import app.repository.SkinItemRepository
import app.norvatra.FirebaseTracker
import app.contextutil.getAppName
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PeltaRioViewModel : BaseViewModel() {
    val skinItem = MutableLiveData<SkinItemModel>()
    val relatedSkins = MutableLiveData<List<SkinItemModel>>()
    val comments = MutableLiveData<List<CommentModel>>()
    /**
     * Id used by every repository call. refresh fills it from skinItem when it is blank, and the
     * other methods dereference it with !!, so it must be non-null before they run.
     */
    var skinUuid : String? = null
    var shareUrl: String? = null
    /**
     * Moves from NONE to LOADING when generateShareUrl starts, and to DONE when the link task
     * finishes, whether it succeeds or fails.
     */
    val shareState = MutableLiveData(LoadState.NONE)
    /**
     * Stays true only until the first refresh has passed its delay, so only that first refresh
     * waits 500 ms before publishing.
     */
    private var firstLoad = true


    /**
     * Toggles the like optimistically: the UI and the local store get the new count before the
     * server call. Server errors are only printed, so the local state is kept either way.
     */
    fun likeSkin() {
        viewModelScope.launch {
            skinItem.value?.let { item ->
                item.copy().let { skin ->
                    skin.liked = !skin.liked
                    // Example: liked false with likeNum 5 becomes liked true with 6. Unliking at
                    // likeNum 0 leaves it at 0, so the count never goes below zero.
                    if (skin.liked) {
                        skin.likeNum ++
                    } else if (skin.likeNum > 0) {
                        skin.likeNum --
                    }
                    skinItem.value = skin
                    // Writing the item to the local store makes it a stored item, which
                    // checkCached below then reconciles into skinItem.
                    SkinItemRepository.getInstance()?.addSkinItem(skin)
                    try {
                        repository.itemDownloaded(item.uuid)
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }
                    checkCached()
                    try {
                        if (skin.liked) {
                            repository.likeSkin(skinUuid!!)
                        } else {
                            repository.unlikeSkin(skinUuid!!)
                        }
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun postPlayItem() {
        viewModelScope.launch {
            DataCacheRepository.getInstance()?.itemOpened()
        }
    }

    /**
     * skipComments lets a caller reload the item without fetching comments and related skins
     * again.
     */
    fun refresh(skipComments: Boolean = false) {
        viewModelScope.launch {
            // the item as it was when the refresh started
            val current = skinItem.value
            // When only the item was provided, skinUuid is taken from it. With neither an item nor
            // an id there is nothing to load, and the coroutine ends.
            if (skinUuid.isNullOrBlank() && current != null) {
                skinUuid = current.uuid
            }
            if (current == null && skinUuid.isNullOrBlank()) return@launch
            val dataFromDB = SkinItemRepository.getInstance()?.getSkinItem(skinUuid!!)
            if (firstLoad) {
                delay(500)
            }
            firstLoad = false
            // With nothing on screen yet, the stored copy is shown at once and the state switches
            // to REFRESHING while the network call runs.
            if (current == null) {
                dataFromDB?.let {
                    skinItem.value = it
                }
                state.value = LoadState.REFRESHING
            } else {
                // When an item is already shown and the store has it, the item is marked
                // bookmarked and takes the stored file. It takes the stored file list only when
                // its own list is empty.
                dataFromDB?.let {
                    current.bookmarked = true
                    current.file = it.file
                    if (current.files.isNullOrEmpty() && !it.files.isNullOrEmpty()) {
                        current.files = it.files
                    }
                    skinItem.value = current
                }
            }
            // Remote data wins for every field except bookmarked and file, which come from the
            // stored item. file falls back to the remote value when the stored file is null. If
            // the call fails, the shown item stays as it is.
            try {
                repository.peltaRio(skinUuid!!)
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }?.data?.let {
                (dataFromDB ?: SkinItemRepository.getInstance()?.getSkinItem(skinUuid!!)).let { item ->
                    if (item != null) {
                        it.bookmarked = item.bookmarked
                        it.file = item.file ?: it.file
                    }
                    skinItem.value = it
                }
            }
            // Cleared even when the remote call failed, so the UI always leaves REFRESHING.
            state.value = LoadState.NONE
            if (!skipComments) {
                fetchComments()
            }
        }
    }

    /**
     * Suspends rather than launching, so the caller can wait until the item is stored. A failure
     * to report the download is ignored.
     */
    suspend fun saveSkinItem() {
        skinItem.value?.let {
            it.bookmarked = true
            skinItem.value = it
            SkinItemRepository.getInstance()?.addSkinItem(it)
            try {
                repository.skinDownloaded(it.uuid)
            } catch (e : Exception) {
                null
            }
        }
    }

    fun userHasRated() {
        viewModelScope.launch {
            DataCacheRepository.getInstance()?.setUserHasRated()
        }
    }

    /**
     * Syncs bookmarked and file in skinItem with the local store. A stored item forces bookmarked
     * true and the stored file, and a missing one clears both. Example: stored with file "a" and
     * shown with bookmarked false, the shown item becomes bookmarked with file "a".
     */
    fun checkCached() {
        viewModelScope.launch {
            skinItem.value?.let {
                val new = it.copy()
                val itemInCached = SkinItemRepository.getInstance()?.getSkinItem(skinUuid!!)
                // Skips the update when the shown item equals the stored one, which avoids a
                // needless LiveData emission.
                if (new == itemInCached) return@launch
                if (itemInCached != null) {
                    if (!new.bookmarked || new.file != itemInCached.file) {
                        new.bookmarked = true
                        new.file = itemInCached.file
                        skinItem.value = new
                    }
                } else if (new.file.isNullOrBlank().not() || new.bookmarked) {
                    new.bookmarked = false
                    new.file = null
                    skinItem.value = new
                }
            }
        }
    }

    /**
     * The app name in the link text needs the application instance, so without one the method
     * returns without touching shareState.
     */
    fun generateShareUrl() {
        if (MCApplication.instance == null) return
        viewModelScope.launch {
            shareState.value = LoadState.LOADING
            // The preview falls back to the default image when the item has no preview, when
            // previewImage throws, or when the result is null.
            val preview = try {
                var url = skinItem.value?.previewImage()
                if (url.isNullOrBlank()) {
                    url = AppConfig.defaultImageUrl()
                }
                url
            } catch (e : Exception) {
                null
            } ?: AppConfig.defaultImageUrl()
            // These isActive checks stop the work if viewModelScope was cancelled between steps.
            if (!isActive) {
                return@launch
            }
            // only page.link domains are accepted, otherwise the default one is used
            val dynamicLink = AppConfig.dynamicLinkDomain().let {
                if (it.contains("page.link")) {
                    it
                } else {
                    "https://links.example"
                }
            }
            val dynamicLinks = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("${AppConfig.shareBaseUrl()}?skin_uuid=${skinItem.value?.uuid}"))
                .setDomainUriPrefix(dynamicLink)
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
                .setGoogleAnalyticsParameters(DynamicLink.GoogleAnalyticsParameters.Builder()
                    .setSource("inapp")
                    .setMedium("share")
                    .setCampaign("user_share_item")
                    .setContent("user_share_item_${skinItem.value?.uuid}")
                    .build())
                .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle("Install MineCraft ${skinItem.value?.name} Free on ${getAppName(
                        MCApplication.instance!!
                    )}")
                    .setDescription("Unlimited Free MineCraft mod, map, seed, skin,... on ${getAppName(
        MCApplication.instance!!
    )}. Download Free Now!")
                    .setImageUrl(Uri.parse(preview))
                    .build())
                .setNavigationInfoParameters(DynamicLink.NavigationInfoParameters.Builder()
                    .setForcedRedirectEnabled(true)
                    .build())
            if (!isActive) {
                return@launch
            }
            // iOS parameters are added only when a bundle id is configured. The store id and the
            // custom scheme are each optional within them.
            var iosParam: DynamicLink.IosParameters? = null
            if (!AppConfig.iosBundleId().isBlank()) {
                iosParam = DynamicLink.IosParameters.Builder(AppConfig.iosBundleId()).apply {
                    if (!AppConfig.iosAppStoreId().isBlank()) {
                        setAppStoreId(AppConfig.iosAppStoreId())
                    }
                    if (!AppConfig.iosCustomScheme().isBlank()) {
                        setCustomScheme(AppConfig.iosCustomScheme())
                    }
                }.build()
            }
            iosParam?.let {
                dynamicLinks.setIosParameters(it)
            }
            // Both listeners move shareState to DONE only if it is still LOADING, and show the
            // error when no URL is available. On failure, a URL kept from an earlier success keeps
            // the error hidden.
            dynamicLinks.buildShortDynamicLink().addOnSuccessListener {
                shareUrl = it.shortLink?.toString()
                if (shareUrl.isNullOrBlank()) {
                    showError("Have something error, please try again later!")
                }
                if (shareState.value == LoadState.LOADING) {
                    shareState.value = LoadState.DONE
                }
            }.addOnFailureListener {
                it.printStackTrace()
                FirebaseTracker.logException(it)
                if (shareUrl.isNullOrBlank()) {
                    showError("Have something error, please try again later!")
                }
                if (shareState.value == LoadState.LOADING) {
                    shareState.value = LoadState.DONE
                }
            }
        }
    }

    /**
     * Requests comments for skinUuid with the arguments 1 and 3, then always calls fetchRelated,
     * even when the comments call fails. A failed or empty result leaves comments unchanged.
     */
    fun fetchComments() {
        viewModelScope.launch {
            try {
                repository.getCommentsSkin(skinUuid!!, 1, 3)
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }?.data?.items.takeIf {
                !it.isNullOrEmpty()
            }?.let {
                comments.value = it
            }
            fetchRelated()
        }
    }

    /**
     * Replaces relatedSkins only with a non-empty list. Errors and empty lists keep the previous
     * value.
     */
    fun fetchRelated() {
        viewModelScope.launch {
            try {
                repository.getSkinRelated(skinUuid!!)
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }?.data.takeIf {
                it.isNullOrEmpty().not()
            }?.let {
                relatedSkins.value = it
            }
        }
    }
}
