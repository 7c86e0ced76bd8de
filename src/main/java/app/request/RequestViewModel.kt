package app.request

import androidx.lifecycle.MutableLiveData
import app.api.Api
import app.base.BaseViewModel
import app.constants.LoadState
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel

/**
 * Base of the request list view models: the list state and the lists they publish.
 */
open class RequestViewModel : BaseViewModel() {

    val loadState = MutableLiveData(LoadState.NONE)

    /** The paged list of the "all" tab. */
    val items = MutableLiveData<MutableList<Any>>()

    /** The requests of the "own" and "followed" tabs. */
    val requestList = MutableLiveData<List<RequestModel>>()

    fun api(): Api = repository

    /** A copy, so appending it never shares the server's list. */
    fun List<RequestModel>.mapLoadedItems(): List<Any> = toList()

    fun List<RequestModel>.mapRefreshedItems(): MutableList<Any> = toMutableList()

    fun List<RequestModel>.mapRequests(): List<RequestModel> = toList()
}
