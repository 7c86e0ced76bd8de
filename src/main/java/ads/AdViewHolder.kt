/*
 * Shows a loaded ad inside the frame that AdRecyclerAdapter.onCreateViewHolder builds for ad
 * slots. It logs an impression event only once per AdHolder, however often the slot rebinds.
 */
package ads

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.norvatra.FirebaseTracker

class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Places the ad's view into this slot and logs the first impression.
     */
    fun bindAd(adData: AdHolder) {
        // Without a view, nothing changes and the slot keeps whatever it showed before.
        val view: View = adData.view ?: return
        val convertView: FrameLayout? = itemView.findViewById<FrameLayout?>(AdRecyclerAdapter.AD_CONTAINER_ID)
        if (convertView != null) {
            convertView.removeAllViews()
        }
        try {
            (view.getParent() as? FrameLayout)?.removeAllViewsInLayout()
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            )
            convertView?.addView(view, layoutParams)
            // The flag lives on the AdHolder, not on the holder. Scrolling the same ad back into
            // view therefore logs no second impression.
            if (!adData.impressionLogged) {
                adData.impressionLogged = true
                FirebaseTracker.logItemEvent(
                    "nt_ad_impressed", itemId = adData.ad.responseInfo?.responseId
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
