/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (in no served Firebase version).
 * Written from the app's calls only.
 *
 * The push host starts this service when the registration token changes; each start is handed to
 * onTokenRefresh(), which the app overrides.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
