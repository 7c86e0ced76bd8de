package app.session

import app.base.BaseViewModel
import kotlinx.coroutines.Job

class SessionState : BaseViewModel() {
    var finished: Boolean = false
    var count: Int = 0
    var name: String? = null
    var job: Job? = null

    fun onDetach() {}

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
