/*
 * Backs a request detail screen: it loads one request by requestId, then pages its comments 20 at
 * a time into the inherited itemsLive list while moving state between REFRESHING, LOADING_MORE and
 * NONE. requestId must be set before loadRequestDetail, which publishes the request and then calls
 * refresh. loadMore and sendComment need requestLiveData to hold a value. Posting a comment and
 * following are optimistic: the screen updates first and the change is rolled back if the
 * repository call fails.
 */
package app.requestdetail.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.constants.LoadState
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Date

class RequestDetailViewModel : ListViewModel() {

    /**
     * Holds the coroutine started by loadMore; loadMore and refresh cancel it before starting a
     * new page load.
     */
    private var job : Job? = null

    val requestLiveData = MutableLiveData<RequestModel>()

    /**
     * Number of the next comment page to request; after each load it takes the server's nextPage.
     */
    var page = 1
    var requestId = -1

    fun loadRequestDetail() {
        viewModelScope.launch {
            state.value = LoadState.REFRESHING
            val requestResponse = try {
                repository.getRequestDetail(requestId)
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
            // A null response or missing data or id counts as failure: the server message is shown
            // if there is one, and state returns to NONE so comments are not loaded.
            if (requestResponse?.data?.id == null) {
                showAlert(requestResponse?.message ?: "Have something error, please try again later!")
                state.value = LoadState.NONE
                return@launch
            }
            requestResponse.data?.also {
                requestLiveData.value = it
                // Called only after requestLiveData is set, so later page loads and posts can read
                // the request id.
                refresh()
            }
        }
    }

    fun loadMore() {
        // Ignores calls while a load-more is running, so one page is not requested twice.
        if (state.value == LoadState.LOADING_MORE) {
            return
        }
        state.value = LoadState.LOADING_MORE
        job?.cancel()
        job = viewModelScope.launch {
            val commentResponse = try {
                // The !! sits inside the try, so an unloaded request ends as a null response and
                // state goes back to NONE.
                repository.getCommentsRequest(requestLiveData.value!!.id, page, 20)
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
            commentResponse?.data?.also {
                loading = it.hasNext
                page = it.nextPage
            }
            if (commentResponse?.data?.items.isNullOrEmpty().not()) {
                // Appends to the existing list in place, then reassigns it so observers are
                // notified.
                val list = (itemsLive.value as? MutableList<Any>) ?: return@launch
                list.addAll(commentResponse!!.data!!.items!!)
                itemsLive.value = list
            }
            state.value = LoadState.NONE
        }
    }

    fun refresh() {
        state.value = LoadState.REFRESHING
        job?.cancel()
        // A refresh starts again from the first page.
        page = 1
        viewModelScope.launch {
            val commentResponse = try {
                // Falls back to requestId when the request itself is not loaded yet.
                repository.getCommentsRequest(requestLiveData.value?.id ?: requestId, page, 20)
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
            commentResponse?.data?.also {
                loading = it.hasNext
                page = it.nextPage
            }
            if (commentResponse?.data?.items.isNullOrEmpty().not()) {
                itemsLive.value = snapshot(commentResponse!!.data!!.items!!)
            } else {
                // An empty page or a failed call clears the list.
                itemsLive.value = ArrayList()
            }
            state.value = LoadState.NONE
        }
    }

    fun sendComment(text : String) {
        viewModelScope.launch {
            // Temporary negative id until the server assigns the real one
            val commentOffline = CommentModel(
                -(Date().time),
                text,
                -1.0,
                CategoryRepository.getInstance().user!!
            )
            // The placeholder goes to the top of the list and commentNum rises before the server
            // replies.
            itemsLive.value = (itemsLive.value as MutableList<Any>? ?: ArrayList()).also {
                it.add(0, commentOffline)
            }
            requestLiveData.value!!.also {
                it.commentNum++
                requestLiveData.value = it
            }
            val response = try {
                repository.sendCommentRequest(requestLiveData.value!!.id, text)
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
            response?.data?.also { data ->
                showToast("Comment Posted...")
                itemsLive.value?.also {
                    if (it.isEmpty()) {
                        return@also
                    }
                    // Finds the placeholder by its temporary id and gives it the server id and a
                    // local creation time in place.
                    val commentInSafe = it.find {
                            item ->
                        item is CommentModel && item.id == commentOffline.id
                    } as? CommentModel ?: return@also
                    commentInSafe.id = data.id
                    commentInSafe.create = Date().time.toDouble()
                    itemsLive.value = it
                }
            }
            // On failure the placeholder is removed, commentNum is decremented and an alert is
            // shown.
            if (response?.data == null) {
                (itemsLive.value as? MutableList<Any>)?.also {
                    it.removeAll { item -> item is CommentModel && item.id == commentOffline.id }
                    itemsLive.value = it
                }
                requestLiveData.value?.also {
                    it.commentNum--
                    requestLiveData.value = it
                }
                showAlert("Have something error, please try again later!")
            }
        }
    }

    fun followRequest() {
        viewModelScope.launch {
            val request = requestLiveData.value ?: return@launch
            // The old count is kept so a failure restores it exactly. For example, unfollowing at
            // 0 followers gives -1, which is clamped to 0, and a failure restores 0 and flips
            // followed back.
            val oldFollowerNum = request.followerNum
            request.followed = !request.followed
            if (request.followed) {
                request.followerNum++
            } else {
                request.followerNum--
            }
            if (request.followerNum < 0) {
                request.followerNum = 0
            }
            requestLiveData.value = request
            try {
                if (request.followed) {
                    repository.followRequest(request.id)
                } else {
                    repository.unfollowRequest(request.id)
                }
            } catch (e : Exception) {
                e.printStackTrace()
                request.followed = !request.followed
                request.followerNum = oldFollowerNum
                requestLiveData.value = request
                showAlert("Have something error, please try again later!")
            }
        }
    }
}
