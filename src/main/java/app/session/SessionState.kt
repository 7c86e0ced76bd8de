package app.session

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.constants.LoadState
import app.repository.CategoryRepository
import app.repository.DataCacheRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SessionState : BaseViewModel() {
    var finished: Boolean = false
    var count: Int = 0
    var name: String? = null
    var job: Job? = null

    /** DONE once the saved user and premium flag are back in CategoryRepository. */
    val loadState = MutableLiveData(LoadState.NONE)

    /** The Google ID token of the signed-in account, from silent sign-in. */
    var user: String? = null

    /** The FCM token of this device; resetAndReconnect sends it to the server. */
    var value: String? = null

    fun onDetach() {}

    fun loadSession() {
        loadState.value = LoadState.LOADING
        viewModelScope.launch {
            val repository = CategoryRepository.getInstance()
            repository.user = DataCacheRepository.getInstance().getUser()
            repository.isPremium = DataCacheRepository.getInstance().isPremium()
            loadState.value = LoadState.DONE
        }
    }

    /**
     * Starts over and sends the FCM token for the signed-in user; with no token or no user nothing
     * is sent.
     */
    fun resetAndReconnect() {
        reset()
        val token = value ?: return
        if (!CategoryRepository.isLoggedIn()) return
        job = viewModelScope.launch {
            try {
                repository.uploadFcmToken(token)
                finished = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Stops a token upload still under way. */
    fun endConnection() {
        job?.cancel()
    }

    /**
     * Cancels the job but keeps the reference, so job stays non-null.
     */
    fun reset() {
        finished = false
        count = 0
        name = null
        job?.cancel()
    }
}
