/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (the service the Firebase
 * Cloud Messaging host delivers messages to). Written from the app's calls only.
 *
 * As the host does, each start of the service carries one message: the string extras of the
 * intent are its data payload, and an extra "notification_body" (if any) is the body of its
 * notification part. The message is handed to onMessageReceived() on a worker thread, one at a
 * time, and the service stops once it has been handled. A caller may also build a RemoteMessage
 * and call onMessageReceived() itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    /** Extra carrying the body of the message's notification part. */
    public static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    private ExecutorService executor;

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final RemoteMessage message = toMessage(intent);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(message);
                } finally {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf(startId);
                        }
                    });
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static RemoteMessage toMessage(Intent intent) {
        Map<String, String> data = new HashMap<>();
        String body = null;
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (EXTRA_NOTIFICATION_BODY.equals(key)) {
                    body = value == null ? null : String.valueOf(value);
                } else if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
        }
        return new RemoteMessage(data, body);
    }
}
