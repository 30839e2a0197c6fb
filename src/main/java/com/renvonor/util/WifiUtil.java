package com.renvonor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WifiManager wrapper for the Wi-Fi screen: switching Wi-Fi on, scanning, and joining, leaving or
 * forgetting networks. SSIDs are compared in getSsid form (without the surrounding quotes).
 */
public class WifiUtil {

    private static final String SECURITY_OPEN = "Open";
    private static final String SECURITY_WEP = "WEP";
    private static final String SECURITY_PSK = "PSK";
    private static final String SECURITY_EAP = "EAP";

    private WifiManager mWifiManager;

    public WifiUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * Results of the latest scan.
     */
    public List<ScanResult> getWifiList() {
        return mWifiManager.getScanResults();
    }

    /**
     * The saved configuration of the network named ssid (getSsid form), or null.
     */
    public WifiConfiguration isExsits(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null && ssid != null) {
            for (WifiConfiguration config : configs) {
                if (ssid.equals(getSsid(config.SSID))) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Joins a saved network.
     */
    public void connect(WifiConfiguration config) {
        connect(config, true);
    }

    /**
     * Joins a saved network; disableOthers keeps the system from switching to another saved one.
     */
    public void connect(WifiConfiguration config, boolean disableOthers) {
        mWifiManager.enableNetwork(config.networkId, disableOthers);
        mWifiManager.reconnect();
    }

    /**
     * Saves a configuration for the scanned network with password (ignored for open networks),
     * replacing any saved one of the same name, and joins it.
     */
    public void connect(ScanResult scanResult, String password) {
        String ssid = getSsid(scanResult.SSID);
        WifiConfiguration old = isExsits(ssid);
        if (old != null) {
            mWifiManager.removeNetwork(old.networkId);
        }
        WifiConfiguration config = createConfiguration(ssid, password, getScanResultSecurity(scanResult));
        int networkId = mWifiManager.addNetwork(config);
        if (networkId == -1) {
            Logger.w("addNetwork failed: " + ssid);
            return;
        }
        mWifiManager.saveConfiguration();
        mWifiManager.enableNetwork(networkId, true);
        mWifiManager.reconnect();
    }

    public void disconnect(int networkId) {
        mWifiManager.disableNetwork(networkId);
        mWifiManager.disconnect();
    }

    /**
     * Forgets the saved network named ssid (quoted or not).
     */
    public void removeNetwork(String ssid) {
        WifiConfiguration config = isExsits(getSsid(ssid));
        if (config != null) {
            mWifiManager.removeNetwork(config.networkId);
            mWifiManager.saveConfiguration();
        }
    }

    /**
     * The SSID without the quotes WifiInfo and WifiConfiguration put around it; "" for null.
     */
    public static String getSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * "WEP", "PSK" (WPA/WPA2 personal), "EAP" (enterprise) or "Open", from the capabilities.
     */
    public static String getScanResultSecurity(ScanResult scanResult) {
        String cap = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (cap.contains(SECURITY_WEP)) {
            return SECURITY_WEP;
        } else if (cap.contains(SECURITY_PSK) || cap.contains("SAE")) {
            return SECURITY_PSK;
        } else if (cap.contains(SECURITY_EAP)) {
            return SECURITY_EAP;
        }
        return SECURITY_OPEN;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    private static WifiConfiguration createConfiguration(String ssid, String password, String security) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (SECURITY_WEP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // 10/26/58 hex digits are a raw key, anything else an ASCII key
            if (password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")) {
                config.wepKeys[0] = password;
            } else {
                config.wepKeys[0] = "\"" + password + "\"";
            }
            config.wepTxKeyIndex = 0;
        } else if (SECURITY_PSK.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        } else if (SECURITY_EAP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            config.enterpriseConfig.setPassword(password);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }
}
