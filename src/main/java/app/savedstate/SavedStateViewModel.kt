/*
 * Keeps handles by key in insertion order for saveState's iteration.
 */
package app.savedstate

import androidx.lifecycle.u_2

internal class SavedStateViewModel : BaseViewModel() {
    val handles: MutableMap<String, u_2> = LinkedHashMap()
}
