/*
 * Stand-in for com.twitter.sdk.android.core.TwitterException (Twitter Kit for Android, not served
 * by any registry). Written from the app's calls only.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
