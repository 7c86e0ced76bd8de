// Stand-in for Firebase Dynamic Links' received-link data (com.google.firebase:firebase-dynamic-links is not served here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    /** The deep link the dynamic link carried. */
    public Uri getLink() {
        return link;
    }
}
