/*
 * Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter Kit for Android,
 * not served by any registry). Written from the app's calls only.
 *
 * Stands in for the Twitter sign-in host (the Twitter app or its OAuth web page). authorize()
 * signs in this device's user: the user id, token and secret are made once per device (random,
 * kept in this stand-in's own SharedPreferences, so later sign-ins on the device give the same
 * user) and success() is called on the main thread, as the host's answer would be. No activity is
 * started, so onActivityResult() has nothing to finish.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.security.SecureRandom;

public class TwitterAuthClient {

    private static final String PREFS = "twitter_auth_stand_in";
    private static final char[] ALPHANUMERIC =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    public TwitterAuthClient() {
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        if (activity.isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.failure(new TwitterException("Cannot authorize, activity is finishing."));
                }
            });
            return;
        }
        final TwitterSession session = deviceSession(activity.getApplicationContext());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<>(session));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    private synchronized TwitterSession deviceSession(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long userId = sp.getLong("user_id", 0L);
        String token = sp.getString("token", null);
        String secret = sp.getString("secret", null);
        if (userId == 0L || token == null || secret == null) {
            userId = 1000000L + (random.nextLong() & 0x7fffffffffL);
            token = userId + "-" + randomString(40);
            secret = randomString(45);
            sp.edit().putLong("user_id", userId).putString("token", token)
                    .putString("secret", secret).apply();
        }
        return new TwitterSession(new TwitterAuthToken(token, secret), userId, "user" + userId);
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC[random.nextInt(ALPHANUMERIC.length)]);
        }
        return sb.toString();
    }
}
