// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging is replaced here, see
// FirebaseMessaging.java). The real service receives messages and new tokens from Google Play services; here a
// caller on this device (a test) starts the service and calls onMessageReceived / onNewToken itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
