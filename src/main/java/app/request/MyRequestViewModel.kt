/*
 * Reloads the user's requests for the current filter and publishes them as one list, with owned
 * requests first and followed ones after. The state goes to REFRESHING before the fetch and back
 * to NONE when it ends.
 */
package app.request

import androidx.lifecycle.viewModelScope
import app.constants.LoadState
import com.cytetra.mcpe.craftmaster.repository.model.MyRequest
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel
import kotlinx.coroutines.launch

class MyRequestViewModel : RequestViewModel() {

    private var request: MyRequest? = null
    /**
     * Passed to the repository as is on each refresh; it starts as "all".
     */
    var filter: String = "all"

    fun refresh() {
        state.value = LoadState.REFRESHING
        viewModelScope.launch {
            // A failed fetch keeps the current list, and the state
            // still goes back to NONE.
            val result = try {
                repository.getRequests(filter)
            } catch (exp: Exception) {
                exp.printStackTrace()
                state.value = LoadState.NONE
                return@launch
            }
            // A null result or missing data leaves request null, which produces an empty list
            // below.
            request = result?.data as MyRequest?
            val list = ArrayList<RequestModel>()
            // Owned entries come first; a request that is in both lists is added twice.
            if (!request?.owned.isNullOrEmpty()) {
                list.addAll(request?.owned!!)
            }
            if (!request?.followed.isNullOrEmpty()) {
                list.addAll(request?.followed!!)
            }
            requestList.value = list.mapRequests()
            state.value = LoadState.NONE
        }
    }

}
