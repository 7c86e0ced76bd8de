/*
 * Submits a new request for the chosen category through the repository inside viewModelScope.
 * State goes to LOADING, then to DONE on success, or to NONE with an alert on failure.
 */
package requestcreator

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.constants.LoadState
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse
import kotlinx.coroutines.launch

class RequestCreatorViewModel : BaseViewModel() {

    var category: CategoryModel? = null

    fun createRequest(title: String, content: String) {

        viewModelScope.launch {
            state.value = LoadState.LOADING
            var response: ServerResponse<RequestModel>? = null
            try {
                // category must be set before this call; if it is null, the !! throws inside the
                // try, is caught, and ends in the generic alert.
                response = repository.createNewRequest(category!!.id, title, content)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (response?.data == null) {
                val error = response?.message ?: "Have something error, please try again later!"
                showAlert(error)
                state.value = LoadState.NONE
                return@launch
            }
            state.value = LoadState.DONE
        }
    }
}
