/*
 * Receives Firebase token refresh callbacks and logs the newly issued registration token.
 */
package com.renvonor.common.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.renvonor.util.Logger;

public class FCMInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.d("Refreshed token: " + refreshedToken);

    }

    private void sendRegistrationToServer(String token) {

    }
}
