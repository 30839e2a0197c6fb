/*
 * Watches both image stores while started and passes the newest image that looks like a screenshot
 * to the listener. start() notes the current time in seconds and registers one observer per image
 * store. Each notification runs on the main thread through the shared handler and queries the
 * store that changed. Both observers share startSeconds and lastPath. A second start() does
 * nothing, and stop() unregisters both observers so that a later start() registers again with a
 * fresh start time.
 */
package com.renvonor.common.listener;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvonor.util.Logger;

import java.util.Locale;

/**
 * Watches the media store for new images while started and reports those that look like system
 * screenshots (their path contains one of KEYWORDS and they were added after start()).
 */
public class ScreenshotListener {

    /**
     * Each keyword is matched as a substring of the lower-cased path, so
     * "/Pictures/Screen_Capture/a.png" matches "screen_capture".
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    /**
     * These are the only two columns handleChange reads; DATE_ADDED also sets the query's order.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };

    public interface OnScreenshotListener {
        void onScreenshot(String imagePath);
    }

    private final Context context;
    /**
     * Uses the main looper, so onChange, and with it the listener callback, runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnScreenshotListener listener;
    private ContentObserver externalObserver;
    private ContentObserver internalObserver;
    /** seconds, like MediaStore's DATE_ADDED */
    private long startSeconds;
    /**
     * Both observers share this one last reported path, so a repeated notification for the same
     * newest row is not reported twice.
     */
    private String lastPath;

    private ScreenshotListener(Context context) {
        // Keeps the application context when there is one, so an Activity passed in is not held
        // for the listener's lifetime.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ScreenshotListener newInstance(Context context) {
        return new ScreenshotListener(context);
    }

    public void setListener(OnScreenshotListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A non-null externalObserver means the listener is already started, so a second call
        // keeps the first startSeconds and does not register again.
        if (externalObserver != null) {
            return;
        }
        // Whole seconds are used to match DATE_ADDED, e.g. 5,999 ms becomes 5.
        startSeconds = System.currentTimeMillis() / 1000;
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        ContentResolver resolver = context.getContentResolver();
        // The true flag (notify for descendants) means changes to single image rows under the URI
        // also trigger onChange.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
        resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
    }

    /**
     * Calling this when not started does nothing; the fields are nulled so that start() can
     * register again.
     */
    public void stop() {
        ContentResolver resolver = context.getContentResolver();
        if (externalObserver != null) {
            resolver.unregisterContentObserver(externalObserver);
            externalObserver = null;
        }
        if (internalObserver != null) {
            resolver.unregisterContentObserver(internalObserver);
            internalObserver = null;
        }
    }

    /**
     * Only the first row of the descending DATE_ADDED order is read, i.e. the newest image in that
     * store.
     */
    private void handleChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            // With startSeconds 100, a row with DATE_ADDED 99 is skipped as older than start(); so
            // are a null path, the last reported path and paths with no keyword.
            if (path == null || dateAdded < startSeconds || path.equals(lastPath) || !isScreenshot(path)) {
                return;
            }
            // lastPath is recorded even when no listener is set.
            lastPath = path;
            if (listener != null) {
                listener.onScreenshot(path);
            }
        } catch (Exception e) {
            // e.g. no permission to read the media store
            Logger.e("screenshot query failed", e);
        } finally {
            // Runs on every path, including the early returns and a failed query.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lower-casing with Locale.US keeps the match independent of the device locale's case rules.
     */
    private static boolean isScreenshot(String path) {
        String lower = path.toLowerCase(Locale.US);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each observer is bound to one content URI, so handleChange queries only the store that
     * changed.
     */
    private class MediaObserver extends ContentObserver {
        private final Uri contentUri;

        MediaObserver(Uri contentUri) {
            super(handler);
            this.contentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // selfChange is ignored; every notification leads to one query.
            handleChange(contentUri);
        }
    }
}
