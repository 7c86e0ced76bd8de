/*
 * Names the kinds of command a CommandEvent can carry to observers.
 */
package event

enum class EventAction {
    SHOW_ALERT,
    SHOW_TOAST,
    SHOW_ERROR,
    SUCCESS,
    RESULT_OK;
}
