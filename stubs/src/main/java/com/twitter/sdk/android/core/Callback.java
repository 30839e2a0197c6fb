/*
 * Stand-in for com.twitter.sdk.android.core.Callback (Twitter Kit for Android, not served by any
 * registry). Written from the app's calls only.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
