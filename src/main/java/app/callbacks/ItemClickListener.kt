/*
 * Callbacks that a list row uses to report taps and long presses.
 */
package app.callbacks

interface ItemClickListener {

    fun onItemClick(viewType: Any? = null, position: Int? = -1, item: Any? = null, payload: Int = 0)

    fun onItemLongClick(viewType: Any?, position: Int, item: Any?) {}
}
