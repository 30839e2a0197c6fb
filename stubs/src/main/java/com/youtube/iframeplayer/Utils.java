/*
 * Stand-in for com.youtube.iframeplayer.Utils (an embedded YouTube iframe player library, not
 * served by any registry). Written from the app's calls only: whether the device has a connected
 * network.
 */
package com.youtube.iframeplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    private Utils() {
    }

    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
