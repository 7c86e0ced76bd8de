// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links is not served here).
// No link service: a "short" link is the long dynamic link built locally from the builder's parts
// (<domain>/?link=<link>&utm_source=...&st=...), completed at once.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /**
     * The deep link of a dynamic link that opened the app: the "link" parameter of the intent's data
     * (<domain>/?link=<deep link>&...), as the links built above carry it; null data when there is none.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
