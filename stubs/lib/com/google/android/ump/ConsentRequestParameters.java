// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform is not served here).
// No consent service is reached: the consent update succeeds, consent is NOT_REQUIRED and no form is available.
package com.google.android.ump;

public class ConsentRequestParameters {
    private final boolean tagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tag) { tagForUnderAgeOfConsent = tag; }

    public boolean isTagForUnderAgeOfConsent() { return tagForUnderAgeOfConsent; }

    public static class Builder {
        private boolean tag;

        public Builder setTagForUnderAgeOfConsent(boolean tag) { this.tag = tag; return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(tag); }
    }
}
