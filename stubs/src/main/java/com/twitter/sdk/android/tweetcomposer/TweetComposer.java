/*
 * Stand-in for com.twitter.sdk.android.tweetcomposer.TweetComposer (Twitter Kit for Android, not
 * served by any registry). Written from the app's calls only.
 *
 * Builder.createIntent() makes the intent that composes the Tweet: a share (ACTION_SEND) to the
 * Twitter app when it is installed, with the text and the optional image; otherwise a view of the
 * Twitter web "tweet intent" page with the text.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Builds the compose intent from a text and an image, each settable once (null or a second set
 * throws). createIntent takes the first ACTION_SEND handler whose package is the Twitter app and
 * otherwise falls back to the URL-encoded web page. An unset text goes out as empty.
 */
public class TweetComposer {

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=";

    private TweetComposer() {
    }

    public static class Builder {

        private final Context context;
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder text(String text) {
            if (text == null) {
                throw new IllegalArgumentException("text must not be null.");
            }
            if (this.text != null) {
                throw new IllegalStateException("text already set.");
            }
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            if (imageUri == null) {
                throw new IllegalArgumentException("imageUri must not be null.");
            }
            if (this.imageUri != null) {
                throw new IllegalStateException("imageUri already set.");
            }
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            Intent intent = appIntent();
            return intent != null ? intent : webIntent();
        }

        private Intent appIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : activities) {
                if (info.activityInfo != null && TWITTER_PACKAGE.equals(info.activityInfo.packageName)) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    return intent;
                }
            }
            return null;
        }

        private Intent webIntent() {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_INTENT + Uri.encode(text == null ? "" : text)));
        }
    }
}
