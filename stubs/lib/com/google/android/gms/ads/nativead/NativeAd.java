// Stand-in for the Google Mobile Ads SDK (play-services-ads is not usable here: the served builds need Kotlin 2.x
// or lack the native-ad package). No ad network is reached: every load fails with "no fill" on the main thread.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.google.android.gms.ads.ResponseInfo;

public abstract class NativeAd {
    public abstract String getHeadline();
    public abstract String getBody();
    public abstract String getCallToAction();
    public abstract String getAdvertiser();
    public abstract String getStore();
    public abstract Double getStarRating();
    public abstract Image getIcon();
    public abstract ResponseInfo getResponseInfo();
    public abstract void destroy();

    public abstract static class Image {
        public abstract Drawable getDrawable();
        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
