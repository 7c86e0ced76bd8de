package app.base

import app.api.Api
import app.constants.LoadState
import app.savedstate.MutableLiveData
import app.savedstate.b0_2
import event.CommandEvent
import event.EventAction

open class BaseViewModel  : b0_2() {

  /**
   * Created on first use, so a view model that never touches repository never builds an Api.
   */
  val repository by lazy { Api() }

  /**
   * Starts at NONE so observers always see a defined state.
   */
  val state = MutableLiveData<LoadState>(LoadState.NONE)
  val events = MutableLiveData<CommandEvent<Any>>()

  fun showAlert(msg: String) {
    events.m(CommandEvent(EventAction.SHOW_ALERT, msg))
  }

  fun showError(msg: String) {
    events.m(CommandEvent(EventAction.SHOW_ERROR, msg))
  }

  fun showToast(msg: String) {
    events.m(CommandEvent(EventAction.SHOW_TOAST, msg))
  }
}
