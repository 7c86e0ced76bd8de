// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform is not served here).
// No consent service is reached: the consent update succeeds, consent is NOT_REQUIRED and no form is available.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() { return errorCode; }
    public String getMessage() { return message; }
}
