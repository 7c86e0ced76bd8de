/*
 * ViewModel base with a lazily created Api, a load state that starts at NONE, and an events
 * stream. Its helpers post a CommandEvent that pairs an action with a message, and postValue lets
 * them be called from background threads.
 */
package app.base

import app.api.Api
import app.constants.LoadState
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import event.CommandEvent
import event.EventAction

open class BaseViewModel  : ViewModel() {

  val repository by lazy { Api() }

  val state = MutableLiveData<LoadState>(LoadState.NONE)
  val events = MutableLiveData<CommandEvent<Any>>()

  fun showAlert(msg: String) {
    events.postValue(CommandEvent(EventAction.SHOW_ALERT, msg))
  }

  fun showError(msg: String) {
    events.postValue(CommandEvent(EventAction.SHOW_ERROR, msg))
  }

  fun showToast(msg: String) {
    events.postValue(CommandEvent(EventAction.SHOW_TOAST, msg))
  }
}
