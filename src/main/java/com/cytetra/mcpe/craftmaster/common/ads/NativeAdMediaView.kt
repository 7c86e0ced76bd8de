/*
 * Media view for native ads that makes each ImageView the ad adds keep its aspect ratio, by
 * setting adjustViewBounds before the parent handles the new child.
 */
package com.cytetra.mcpe.craftmaster.common.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.google.android.gms.ads.nativead.MediaView

class NativeAdMediaView(context: Context, attrs: AttributeSet) : MediaView(context, attrs) {

    override fun onViewAdded(child: View?) {
        if (child is ImageView) {
            child.adjustViewBounds = true
        }
        super.onViewAdded(child)
    }
}
