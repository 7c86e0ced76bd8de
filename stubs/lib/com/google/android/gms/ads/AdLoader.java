// Stand-in for the Google Mobile Ads SDK (play-services-ads is not usable here: the served builds need Kotlin 2.x
// or lack the native-ad package). No ad network is reached: every load fails with "no fill" on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        if (listener != null) LoadAdError.failLater(listener::onAdFailedToLoad);
    }

    public boolean isLoading() { return false; }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {}

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener) { return this; }

        public Builder withAdListener(AdListener listener) { this.listener = listener; return this; }

        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public AdLoader build() { return new AdLoader(listener); }
    }
}
