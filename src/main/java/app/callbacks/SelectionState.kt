/*
 * Reports how many items are selected and can clear the current selection.
 */
package app.callbacks

interface SelectionState {

    fun getSelectedCount(): Int

    fun isSelected(): Boolean

    fun clearSelection()
}
