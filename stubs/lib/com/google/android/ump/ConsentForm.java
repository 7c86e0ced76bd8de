// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform is not served here).
// No consent service is reached: the consent update succeeds, consent is NOT_REQUIRED and no form is available.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
