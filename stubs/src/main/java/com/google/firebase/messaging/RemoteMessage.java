/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (a message delivered by the Firebase
 * Cloud Messaging host). Written from the app's calls only.
 *
 * Has public constructors so a host-like caller can build the message it delivers to a
 * FirebaseMessagingService: a data payload, and optionally a notification with a body.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /** notificationBody null means a data-only message. */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = Collections.unmodifiableMap(data == null
                ? new HashMap<String, String>() : new HashMap<>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
