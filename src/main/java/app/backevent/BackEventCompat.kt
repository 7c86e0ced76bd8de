/*
 * Holds the touch position, progress and swipe edge of a back gesture as plain values; the second
 * constructor copies each of the four from a platform BackEvent through BackEventHelper.
 */
package app.backevent

import android.window.BackEvent

class BackEventCompat(
    val touchX: Float,
    val touchY: Float,
    val progress: Float,
    val swipeEdge: Int
) {
    constructor(backEvent: BackEvent) : this(
        BackEventHelper.getTouchX(backEvent),
        BackEventHelper.getTouchY(backEvent),
        BackEventHelper.getProgress(backEvent),
        BackEventHelper.getSwipeEdge(backEvent)
    )

    override fun toString(): String {
        return ("BackEventCompat{"
                + "touchX=" + touchX
                + ", touchY=" + touchY
                + ", progress=" + progress
                + ", swipeEdge=" + swipeEdge
                + "}")
    }

    companion object
}
