/*
 * Base for back-press handling: subclasses must implement handleOnBackPressed and may override the
 * gesture start, progress and cancel hooks. The class keeps an enabled flag that reports its
 * changes, and a list of Cancellable items that cancelAll cancels in turn.
 */
package app.backevent

import java.util.concurrent.CopyOnWriteArrayList

abstract class BackPressCallback(enabled: Boolean) {

    /**
     * Iteration runs over a snapshot, so a removeCancellable call made during cancelAll does not
     * throw.
     */
    private val cancellables = CopyOnWriteArrayList<Cancellable>()
    var enabledCallback: (() -> Unit)? = null

    // Changing the flag notifies the registered callback
    var isEnabled: Boolean = enabled
        set(value) {
            // The value is stored before enabledCallback runs, so the callback reads the new
            // isEnabled.
            field = value
            enabledCallback?.invoke()
        }

    open fun onBackStarted(backEvent: BackEventCompat) = Unit

    open fun onBackProgressed(backEvent: BackEventCompat) = Unit

    open fun onCancel() {

    }

    fun addCancellable(cancellable: Cancellable) {
        cancellables.add(cancellable)
    }

    abstract fun handleOnBackPressed()

    fun cancelAll() {
        val cancellablesIterator = cancellables.iterator()
        while (cancellablesIterator.hasNext()) {
            val cancellable = cancellablesIterator.next()
            cancellable.cancel()
        }
    }

    fun removeCancellable(cancellable: Cancellable) {
        cancellables.remove(cancellable)
    }

}
