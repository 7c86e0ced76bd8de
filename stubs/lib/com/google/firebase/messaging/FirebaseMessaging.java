// Stand-in for the Firebase Cloud Messaging client (com.google.firebase:firebase-messaging). The real client
// registers the app with Google's servers (Firebase Installations, then FCM) as soon as it is asked for a token
// or a topic, and those servers cannot be reached here. This one keeps the subscribed topics in memory and
// hands out a token made on this device.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
