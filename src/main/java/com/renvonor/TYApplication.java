package com.renvonor;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.galmeto.priralix.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvonor.common.db.DBManager;
import com.renvonor.common.http.HttpApi;

/**
 * The application: sets up, once, what the app's classes use before their first call (the HTTP
 * client, the search-history database, the image loader, the Facebook SDK), and keeps the
 * Analytics tracker that GAUtil sends through.
 */
public class TYApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        HttpApi.init(this);
        DBManager.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FacebookSdk.sdkInitialize(this);
    }

    /**
     * The default tracker of this application, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
