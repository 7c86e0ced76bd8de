// Stand-in for the Google Mobile Ads SDK (play-services-ads is not usable here: the served builds need Kotlin 2.x
// or lack the native-ad package). No ad network is reached: every load fails with "no fill" on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;

public class MobileAds {
    private MobileAds() {}

    /** Completes at once (on the main thread) with no adapters. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }
}
