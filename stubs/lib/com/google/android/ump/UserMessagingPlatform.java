// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform is not served here).
// No consent service is reached: the consent update succeeds, consent is NOT_REQUIRED and no form is available.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static int status = ConsentInformation.ConsentStatus.UNKNOWN;

    private static final ConsentInformation INFO = new ConsentInformation() {
        @Override public int getConsentStatus() { return status; }

        @Override public boolean isConsentFormAvailable() { return false; }

        @Override public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                       OnConsentInfoUpdateSuccessListener onSuccess,
                                                       OnConsentInfoUpdateFailureListener onFailure) {
            status = ConsentInformation.ConsentStatus.NOT_REQUIRED;
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override public void reset() { status = ConsentInformation.ConsentStatus.UNKNOWN; }
    };

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) { return INFO; }

    /** No form is ever available here, so loading one fails. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        onFailure.onConsentFormLoadFailure(new FormError(1, "No available form can be built."));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
