/*
 * Stand-in for com.twitter.sdk.android.core.TwitterAuthToken (Twitter Kit for Android, not served
 * by any registry). Written from the app's calls only.
 *
 * An OAuth 1.0a user token: the app sends it as its Gson JSON form, so the field names token and
 * secret are what the server receives.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
