/*
 * Forwards a LiveData CommandEvent to the callback only while consume still returns it, so handled
 * events are skipped.
 */
package event

import androidx.lifecycle.Observer

class EventObserver<T>(
    private val onEventUnhandledContent: (CommandEvent<T>) -> Unit
) : Observer<CommandEvent<T>> {

    override fun onChanged(event: CommandEvent<T>) {
        event.consume()?.let {
            onEventUnhandledContent(it)
        }
    }
}
