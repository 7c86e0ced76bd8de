/*
 * Single-method callback that receives an Int position from its caller.
 */
package ads

interface OnAdLoadedListener {
    fun onAdLoaded(position: Int)
}
