// Stand-in for the Google Mobile Ads SDK (play-services-ads is not usable here: the served builds need Kotlin 2.x
// or lack the native-ad package). No ad network is reached: every load fails with "no fill" on the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdImpression() {}
    public void onAdLoaded() {}
}
