/*
 * Wraps a payload with an EventAction so that it can be delivered once: consume flips a private
 * flag, and every later call returns null. Equality and hash use only action and data, so a
 * handled event equals an unhandled one with the same contents.
 */
package event

import java.io.Serializable

class CommandEvent<T>(
    val action: EventAction,
    val data: T) : Serializable {

    private var handled = false

    // Hands the event out only once; later calls return null.
     fun consume(): CommandEvent<T>? {
        if (handled) {
            return null;
        }
        handled = true
        return this;
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommandEvent<*>) return false

        if (action != other.action) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BaseCommandEvent(action=$action, data=$data)"
    }


}
