/*
 * Stand-in for com.twitter.sdk.android.core.Result (Twitter Kit for Android, not served by any
 * registry). Written from the app's calls only: the result of a call, in the public field data.
 */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
