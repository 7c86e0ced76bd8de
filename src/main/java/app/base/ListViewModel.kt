package app.base

import androidx.lifecycle.MutableLiveData

abstract class ListViewModel : BaseViewModel() {
  val itemsLive = MutableLiveData<List<Any>>()
  var loading = false

  /**
   * Returns a mutable copy of the list, or an empty list when it is null
   */
  fun copyOf(list: List<Any>?): List<Any> {
    // toMutableList makes a new list, so edits to the result never reach the caller's list.
    return list?.toMutableList() ?: mutableListOf()
  }

  /**
   * Returns a mutable copy of the list, or an empty list when it is null
   */
  fun snapshot(list: List<Any>?): List<Any> {
    return list?.toMutableList() ?: mutableListOf()
  }
}
