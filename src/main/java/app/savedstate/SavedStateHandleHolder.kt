/*
 * Serves as a StateRegistry provider that keeps saved-state bundles for the handles held in
 * SavedStateViewModel. The first consumeRestoredState call pulls the registry's bundle under the
 * SavedStateHandlesProvider key, and each key's bundle is then handed out once.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.x_2
import stateregistry.StateRegistry

internal class SavedStateHandleHolder(
    private val registry: StateRegistry, viewModelStoreOwner: ViewModelOwner
) : StateRegistry.StateProvider {
    private var restored = false
    private var restoredState: Bundle? = null

    private val viewModels: SavedStateViewModel by lazy {
        x_2.e(viewModelStoreOwner)
    }

    /**
     * Unconsumed restored entries are copied first, so a handle's fresh state replaces them under
     * the same key. Resetting restored makes the next consume merge from the registry again.
     */
    override fun saveState(): Bundle {
        val bundle = Bundle()
        restoredState?.let { bundle.putAll(it) }
        for (entry in viewModels.handles) {
            val key = entry.key
            val state = entry.value.g().saveState()
            if (state != Bundle.EMPTY) {
                bundle.putBundle(key, state)
            }
        }
        restored = false
        return bundle
    }

    /**
     * Removing the key means a second call for it returns null.
     */
    internal fun consumeRestoredState(key: String): Bundle? {
        restoreStateIfNeeded()
        val state = restoredState?.getBundle(key)
        restoredState?.remove(key)
        if (restoredState?.isEmpty == true) {
            restoredState = null
        }
        return state
    }

    // Merges the registry's saved state into restoredState once.
    private fun restoreStateIfNeeded() {
        if (!restored) {
            val provider = registry.consumeSavedState("androidx.lifecycle.internal.SavedStateHandlesProvider")
            val state = Bundle()
            restoredState?.let { state.putAll(it) }
            provider?.let { state.putAll(it) }
            restoredState = state
            restored = true
            // forces creation of the view model
            viewModels
        }
    }
}
