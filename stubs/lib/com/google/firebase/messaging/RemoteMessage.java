// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging is replaced here, see
// FirebaseMessaging.java). A message as the FCM service hands it over: sender, times, ids, the data pairs and the
// optional notification part. The real one is built from the intent Google Play services delivers; this one is
// built by its constructor.
package com.google.firebase.messaging;

import android.net.Uri;
import java.util.Collections;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final long sentTime;
    private final int ttl;
    private final String messageId;
    private final String messageType;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, long sentTime, int ttl, String messageId, String messageType,
                         Map<String, String> data, Notification notification) {
        this.from = from;
        this.sentTime = sentTime;
        this.ttl = ttl;
        this.messageId = messageId;
        this.messageType = messageType;
        this.data = data == null ? Collections.<String, String>emptyMap() : data;
        this.notification = notification;
    }

    public String getFrom() { return from; }
    public long getSentTime() { return sentTime; }
    public int getTtl() { return ttl; }
    public String getMessageId() { return messageId; }
    public String getMessageType() { return messageType; }
    public Map<String, String> getData() { return data; }
    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title;
        private final String body;
        private final Uri imageUrl;
        private final Uri link;
        private final String channelId;
        private final String clickAction;

        public Notification(String title, String body, Uri imageUrl, Uri link, String channelId, String clickAction) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
            this.link = link;
            this.channelId = channelId;
            this.clickAction = clickAction;
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }
        public Uri getImageUrl() { return imageUrl; }
        public Uri getLink() { return link; }
        public String getChannelId() { return channelId; }
        public String getClickAction() { return clickAction; }
    }
}
