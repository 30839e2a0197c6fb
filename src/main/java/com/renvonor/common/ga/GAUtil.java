/*
 * Sends screen views and events to Google Analytics through the default Tracker held by the
 * application. Each method casts the given Application to TYApplication, so callers must pass that
 * application class or the cast fails. sendScreen reads the saved login info and tags the hit with
 * user details. The sendEvents overloads differ only in whether the action is an Action constant
 * or free text, and in which of label and value are set.
 */
package com.renvonor.common.ga;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvonor.TYApplication;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.SPUtil;

/**
 * Google Analytics
 *
 */
public class GAUtil {

    private GAUtil() {
    }

    public static void sendScreen(Application app, String screenName) {
        // Null when no user is logged in; each custom dimension below falls back on that case.
        UserInfo loginInfo = SPUtil.getUserLoginInfo(app.getApplicationContext());

        // Get tracker.
        Tracker t = ((TYApplication)app).getDefaultTracker();
        // Setting the screen name on the tracker applies it to this hit and to later hits from the
        // same tracker.
        t.setScreenName(screenName);

        // set custom dimensions
        if (loginInfo != null) {
            // The user id is set on the tracker itself, so later hits also carry it until it is
            // changed.
            t.set("&uid", String.valueOf(loginInfo.getId()));
        }
        // Dimension 1 holds "Yes" or "No" for logged in. Dimensions 2 to 5 hold money, level,
        // status and agency as strings, or "" when logged out.
        t.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1, loginInfo == null ? "No" : "Yes")
                        .setCustomDimension(2, loginInfo == null ? "" : String.valueOf(loginInfo.getMoney()))
                        .setCustomDimension(3, loginInfo == null ? "" : String.valueOf(loginInfo.getLevel()))
                        .setCustomDimension(4, loginInfo == null ? "" : String.valueOf(loginInfo.getStatus()))
                        .setCustomDimension(5, loginInfo == null ? "" : String.valueOf(loginInfo.getAgency()))
                        .build()
        );
    }

    /**
     * Uses the action as free text and attaches both a label and a numeric value to the event.
     */
    public static void sendEvents(Application app, Category category, String action, String label, Long value) {
        // Get tracker.
        Tracker t = ((TYApplication)app).getDefaultTracker();

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category.getValue())
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());

    }

    /**
     * Sends only the category and the display string of the action, with no label or value.
     */
    public static void sendEvents(Application app, Category category, Action action) {
        // Get tracker.
        Tracker t = ((TYApplication)app).getDefaultTracker();

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category.getValue())
                .setAction(action.getValue())
                .build());
    }

    /**
     * Sends the category, the action's display string and a free-text label.
     */
    public static void sendEvents(Application app, Category category, Action action, String label) {
        // Get tracker.
        Tracker t = ((TYApplication)app).getDefaultTracker();

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category.getValue())
                .setAction(action.getValue())
                .setLabel(label)
                .build());

    }

    /**
     * Sends the category and a free-text action, with no label or value.
     */
    public static void sendEvents(Application app, Category category, String action) {
        // Get tracker.
        Tracker t = ((TYApplication)app).getDefaultTracker();

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category.getValue())
                .setAction(action)
                .build());

    }

}
