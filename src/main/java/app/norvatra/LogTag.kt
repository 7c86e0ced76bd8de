/*
 * Sends debug messages to Android's Log under one fixed tag.
 */
package app.norvatra

import android.util.Log

class LogTag {
    companion object {
        val TAG: String = "MineCraftMaster"

        fun log(ms: String) {
            Log.d(TAG, ms)
        }
    }
}
