/*
 * Backs a comment screen for one item, which is a mod, a skin or a collection held in one of three
 * LiveData fields. Loads and posts use the first of these, in the order mod, skin, collection,
 * that has a uuid. refresh restarts paging at page 1 and replaces the list, while loadMore appends
 * the next page the server reported. Both share one job, so starting either cancels the load in
 * flight. sendComment and the three like methods update the UI before the network call; only
 * sendComment and likeCollectionItem undo that change when the call fails.
 */
package app.comment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import app.repository.CategoryRepository
import app.repository.ModItemRepository
import app.repository.SkinItemRepository
import com.cytetra.mcpe.craftmaster.repository.model.BaseModel
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseDataList
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Date

class CommentViewModel : ListViewModel() {
    /**
     * Holds the latest refresh or loadMore coroutine so the next one can cancel it; the like and
     * send coroutines are not tracked here.
     */
    private var job: Job? = null

    val modItems = MutableLiveData<ModItemModel?>()
    val skinItems = MutableLiveData<SkinItemModel?>()
    val collectionItems = MutableLiveData<TalmeTroModel?>()

    /**
     * Next page to request; it is taken from the server's nextPage after each load that returns
     * data.
     */
    var page = 1


    /**
     * The name is chosen in the order mod, collection, skin, which differs from the mod, skin,
     * collection order the loads use. A set collection with a null name returns null rather than
     * falling through; "" is returned only when none of the three matches.
     */
    fun getItemName(): String? {
        modItems.value?.name?.let {
            return it
        }

        collectionItems.value?.let {
            return it.name
        }

        return skinItems.value?.name ?: ""
    }

    fun likeCollectionItem() {
        viewModelScope.launch {

            val item = collectionItems.value ?: return@launch

            // These values are kept so the optimistic change can be undone if the server call
            // fails.
            val previousLikeValue = item.liked
            val previousLikeNumValue = item.likeNum
            val newLikeValue = !previousLikeValue
            // Example: liked false with likeNum 5 becomes 6; liked true with likeNum 0 gives -1,
            // which the next line clamps to 0.
            var likeNum = if (newLikeValue) previousLikeNumValue + 1 else previousLikeNumValue - 1
            if (likeNum < 0) likeNum = 0

            item.liked = newLikeValue
            item.likeNum = likeNum
            // The same mutated object is assigned again so that observers are notified.
            collectionItems.value = item

            // Exceptions become null, so the check below treats a thrown error and a response
            // without data the same way.
            val data: ServerResponse<BaseModel>? = try {
                val modId = item.uuid ?: "null"
                repository.run {
                    if (newLikeValue) {
                        likeCollection(modId)
                    } else {
                        unlikeCollection(modId)
                    }
                }

            } catch (e: Exception) {
                null
            }

            if (data?.data == null) {
                // The item is read again because the LiveData may have changed while the call was
                // suspended; if it was cleared, neither alert nor rollback happens.
                val currentItem = collectionItems.value ?: return@launch

                val messageBody = data?.message ?: "Have something error, please try again later!"
                showAlert(messageBody)
                currentItem.liked = previousLikeValue
                currentItem.likeNum = previousLikeNumValue
                collectionItems.value = currentItem
            }

        }
    }

    fun likeModItem() {
        viewModelScope.launch {
            val modItem = modItems.value ?: return@launch
            // With the safe call, local storage is skipped when getInstance returns null.
            ModItemRepository.getInstance()?.addModItem(modItem)

            if (!modItem.uuid.isNullOrBlank()) {
                try {
                    // Errors from this call are swallowed so the like toggle still runs.
                    repository.itemDownloaded(modItem.uuid!!)
                } catch (e: Exception) {

                }
            }

            val liked = modItem.liked
            modItem.liked = !liked
            if (!liked) {
                modItem.likeNum = modItem.likeNum + 1
            } else {
                // The count is lowered only while positive, so an unlike at 0 leaves it at 0.
                if (modItem.likeNum > 0) {
                    modItem.likeNum = modItem.likeNum - 1
                }
            }

            modItems.value = modItem

            try {
                val modId = modItem.uuid ?: "null"
                repository.run {
                    // The branch tests the value from before the toggle: an item that was liked
                    // sends unlike.
                    if (liked) {
                        unlikeItem(modId)
                    } else {
                        likeItem(modId)
                    }
                }
            } catch (e: Exception) {
                // A failed call is only logged; the toggled state and count remain in the UI.
                e.printStackTrace()
            }
        }
    }

    fun likeSkinItem() {
        viewModelScope.launch {
            val skinItem = skinItems.value ?: return@launch
            SkinItemRepository.getInstance()?.addSkinItem(skinItem)

            val liked = skinItem.liked
            skinItem.liked = !liked
            if (!liked) {
                skinItem.likeNum = skinItem.likeNum + 1
            } else {
                if (skinItem.likeNum > 0) {
                    skinItem.likeNum = skinItem.likeNum - 1
                }
            }
            skinItems.value = skinItem

            try {
                repository.run {
                    if (liked) {
                        unlikeSkin(skinItem.uuid)
                    } else {
                        likeSkin(skinItem.uuid)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun loadMore() {
        // Only one load-more runs at a time; a later call is dropped while LOADING_MORE or
        // REFRESHING is set.
        if (state.value == LoadState.LOADING_MORE || state.value == LoadState.REFRESHING)
            return
        state.value = LoadState.LOADING_MORE
        //cancel current job
        job?.cancel()

        job = viewModelScope.launch {
            // Each request asks for 20 comments per page.
            val data: ResponseDataList<CommentModel>? = try {
                if (!modItems.value?.uuid.isNullOrBlank()) {
                    repository.getCommentsItem(modItems.value!!.uuid!!, page, 20)
                } else if (!skinItems.value?.uuid.isNullOrBlank()) {
                    repository.getCommentsSkin(skinItems.value!!.uuid, page, 20)
                } else if (!collectionItems.value?.uuid.isNullOrBlank()) {
                    repository.getCommentsItemCollection(collectionItems.value!!.uuid!!, page, 20)
                } else null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            data?.data?.let {
                // page and loading change only when data arrives; after a failure the next
                // loadMore asks for the same page again.
                loading = it.hasNext
                page = it.nextPage
            }

            // The state is reset even on failure, so a later loadMore is not blocked by the guard.
            state.value = LoadState.NONE

            data?.data?.items?.let {
                if (it.isNotEmpty()) {
                    // A new page is appended only to an existing list; if itemsLive is null, the
                    // fetched items are dropped.
                    val currentItems = itemsLive.value ?: return@launch
                    // Example: 20 shown plus 20 fetched gives 40 in one new list.
                    itemsLive.value = currentItems + it
                }
            }
        }
    }

    fun refresh() {
        // refresh has no guard, so it always proceeds and takes over from a loadMore in progress.
        state.value = LoadState.REFRESHING
        //cancel current job
        job?.cancel()
        // A refresh starts again from the first page.
        page = 1

        job = viewModelScope.launch {
            val data: ResponseDataList<CommentModel>? = try {
                if (!modItems.value?.uuid.isNullOrBlank()) {
                    repository.getCommentsItem(modItems.value!!.uuid!!, page, 20)
                } else if (!skinItems.value?.uuid.isNullOrBlank()) {
                    repository.getCommentsSkin(skinItems.value!!.uuid, page, 20)
                } else if (!collectionItems.value?.uuid.isNullOrBlank()) {
                    repository.getCommentsItemCollection(collectionItems.value!!.uuid!!, page, 20)
                } else null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            data?.data?.let {
                loading = it.hasNext
                page = it.nextPage
            }

            state.value = LoadState.NONE

            // A failed or empty response clears the list instead of keeping the old comments.
            data?.data?.items.let {
                if (!it.isNullOrEmpty()) {
                    itemsLive.value = snapshot(it)
                } else {
                    itemsLive.value = mutableListOf()
                }
            }
        }
    }

    fun sendComment(text: String) {
        viewModelScope.launch {
            // placeholder id, replaced by the server's id once posted
            val commentId = -(Date().time)
            // The `!!` throws if no user is stored, which ends this coroutine before anything is
            // added.
            val user = CategoryRepository.getInstance().user!!
            val comment = CommentModel(commentId, text, -1.0, user)

            val currentItems = itemsLive.value ?: mutableListOf()
            // The local comment is put first so it appears at the top right away, with -1.0 as its
            // create value.
            itemsLive.value = listOf(comment) + currentItems

            //send data to api to server
            val data: ServerResponse<CommentModel>? = try {
                // Here only null is checked, unlike the loads' blank check, so a blank uuid still
                // selects that endpoint.
                if (modItems.value?.uuid != null) {
                    repository.sendCommentItem(modItems.value!!.uuid!!, text)
                } else if (skinItems.value?.uuid != null) {
                    repository.sendCommentSkin(skinItems.value!!.uuid, text)
                } else if (collectionItems.value?.uuid != null) {
                    repository.sendCommentCollection(collectionItems.value!!.uuid!!, text)
                } else null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (data?.data == null) {
                // On failure the local comment is removed by its temporary id and the server's
                // message, or a fallback, is shown.
                itemsLive.value = itemsLive.value?.filter { !(it is CommentModel && it.id == comment.id) }
                showAlert(data?.message ?: "Have something error, please try again later!")
                return@launch
            }

            data?.data?.let {
                showToast("Comment Posted...")

                val v = itemsLive.value ?: return@launch
                if (v.isNotEmpty()) {
                    // Finds the local comment by its temporary id, gives it the server's id and
                    // the current time in milliseconds, reassigns the list to notify observers,
                    // and stops at the first match. If a refresh has replaced the list meanwhile,
                    // nothing is updated.
                    v.forEach { mm ->
                        if (mm is CommentModel) {
                            if (mm.id == comment.id) {
                                mm.id = it.id
                                mm.create = Date().time.toDouble()

                                itemsLive.value = v
                                return@launch
                            }
                        }
                    }
                }
            }
        }
    }
}
