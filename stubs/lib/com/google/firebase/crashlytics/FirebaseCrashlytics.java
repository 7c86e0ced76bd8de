// Stand-in for Firebase Crashlytics (no crash-report service is reached here): recorded exceptions go to the
// log under the tag "Crashlytics" and nowhere else.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "recorded", throwable);
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
    }
}
