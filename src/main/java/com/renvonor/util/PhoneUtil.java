/*
 * Collects device and app facts for requests: a fixed portal type, the newest last-known location,
 * a device identifier, the app's version name, display size, installed-package and connectivity
 * checks. getPhoneInfo combines getImei, getAppVersionName and the two display getters into one
 * map of strings. Lookups that fail fall back to defaults such as 0, "", false or null, and they
 * log instead of throwing. Permission checks come before each protected system call, and a
 * SecurityException thrown anyway is caught and logged.
 */
package com.renvonor.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Device and app information.
 */
public class PhoneUtil {

    /**
     * Portal type of this client, sent as portalType with every request and to the room socket.
     */
    private static final int PORTAL_TYPE_ANDROID = 2;

    private PhoneUtil() {
    }

    /**
     * The context is not read, so every call returns the same constant.
     */
    public static int getPortalType(Context context) {
        return PORTAL_TYPE_ANDROID;
    }

    /**
     * Latitude of the newest last-known location, or 0 without one or without location permission.
     */
    public static double getLatitude(Context context) {
        // Each call looks the location up again, so a latitude and a longitude taken by two calls
        // can come from different fixes if a newer one arrives between them.
        Location location = getLastLocation(context);
        return location == null ? 0 : location.getLatitude();
    }

    /**
     * Longitude of the newest last-known location, or 0 without one or without location permission.
     */
    public static double getLongitude(Context context) {
        Location location = getLastLocation(context);
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * The device id from TelephonyManager when READ_PHONE_STATE is granted and the system hands it
     * out; otherwise Settings.Secure.ANDROID_ID. Never null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        // Without READ_PHONE_STATE the telephony lookup is skipped and the ANDROID_ID fallback
        // below is used.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // getDeviceId can return null, for example on a device without telephony, and
                    // the blank check below handles that.
                    imei = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                // newer systems keep the device id from ordinary apps
                Logger.w("device id not available: " + e.getMessage());
            }
        }
        // isBlank treats null, empty and whitespace-only ids alike, so each of them falls through
        // to ANDROID_ID.
        if (StringUtils.isBlank(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The secure setting can also be null, so it is mapped to "" to keep the result non-null
        // for callers and for the map in getPhoneInfo.
        return imei == null ? "" : imei;
    }

    /**
     * versionName from the package manager, e.g. "2.3.1"; "" if it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            // versionName is null when the package declares none.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("", e);
            return "";
        }
    }

    /**
     * Device description sent to um/addmobile.
     */
    public static Map<String, String> getPhoneInfo(Context context) {
        // Every value is a string; String.valueOf turns a null Build field into the text "null"
        // rather than leaving a null in the map.
        Map<String, String> info = new HashMap<>();
        info.put("imei", getImei(context));
        info.put("brand", String.valueOf(Build.BRAND));
        info.put("model", String.valueOf(Build.MODEL));
        info.put("manufacturer", String.valueOf(Build.MANUFACTURER));
        info.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
        info.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        info.put("appVersion", getAppVersionName(context));
        info.put("screenWidth", String.valueOf(getWindowWidth(context)));
        info.put("screenHeight", String.valueOf(getWindowHeight(context)));
        // Locale.toString gives forms such as "en_US", or just "en" when there is no country.
        info.put("language", Locale.getDefault().toString());
        return info;
    }

    /**
     * Width of the default display in pixels.
     */
    public static int getWindowWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * Height of the default display in pixels.
     */
    public static int getWindowHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found, which is
            // the only case mapped to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when there is a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network, which counts as
        // unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            // Without a window manager the resources' metrics are copied, so callers still get a
            // filled object.
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    @SuppressLint("MissingPermission")
    private static Location getLastLocation(Context context) {
        // Either fine or coarse permission is enough; only when both are missing is null returned.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked. The fix with the largest time wins: with a GPS fix
            // at time 1000 and a network fix at time 2000, the network fix is returned. The strict
            // > keeps the earlier provider on a tie.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Any fix found before the exception is still returned.
            Logger.w("location not available: " + e.getMessage());
        }
        return best;
    }
}
