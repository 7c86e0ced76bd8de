// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links is not served here).
// No link service: a "short" link is the long dynamic link built locally from the builder's parts
// (<domain>/?link=<link>&utm_source=...&st=...), completed at once.
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
