/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID). The served
 * Firebase artifacts clash with play-services 8.4.0 and no served version has
 * FirebaseInstanceIdService, so the push host is stood in for. Written from the app's calls only.
 *
 * The instance ID and its token are made on this device, in memory, the first time they are
 * asked for. Deleting the instance ID drops the token and every topic subscription made under it
 * (see FirebaseMessaging); the next getToken() issues a new one.
 */
package com.google.firebase.iid;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private final SecureRandom random = new SecureRandom();
    private String id;
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current registration token, issued for this instance ID on first use. */
    public synchronized String getToken() {
        if (token == null) {
            if (id == null) {
                id = randomString(11);
            }
            token = id + ":" + randomString(140);
        }
        return token;
    }

    public void deleteInstanceId() throws IOException {
        synchronized (this) {
            id = null;
            token = null;
        }
        FirebaseMessaging.getInstance().clearSubscriptions();
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET[random.nextInt(ALPHABET.length)]);
        }
        return sb.toString();
    }
}
