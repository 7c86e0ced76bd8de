package viewmodel

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.constants.LoadState
import kotlinx.coroutines.launch

/**
 * Sends the text of the feedback screen to the server (POST v2/feedback, field "content").
 */
class FeedbackViewModel : BaseViewModel() {

    /** Where the feedback was written from (0 = the feedback screen). */
    private var source = 0

    fun setSource(source: Int) {
        this.source = source
    }

    fun sendFeedback(message: String) {
        viewModelScope.launch {
            state.value = LoadState.LOADING
            val response = try {
                repository.postContent("v2/feedback", message)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val sent = response?.isSuccessful == true
            response?.body()?.close()
            response?.errorBody()?.close()
            if (!sent) {
                showError("Have something error, please try again later!")
                state.value = LoadState.NONE
                return@launch
            }
            state.value = LoadState.DONE
        }
    }
}
