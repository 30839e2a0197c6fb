package com.renvonor.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectivity receiver (registered for ConnectivityManager.CONNECTIVITY_ACTION). Every handle in
 * mHandles is told the new state of the network.
 */
public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Screens add themselves here while they want connectivity changes and remove themselves when
     * destroyed.
     */
    public static List<NetEventHandle> mHandles = new ArrayList<>();

    public enum NetState {
        /** no connected network */
        NET_NO,
        /** connected through Wi-Fi */
        NET_WIFI,
        /** connected through the mobile network */
        NET_MOBILE,
        /** connected some other way (ethernet, bluetooth, ...) */
        NET_UNKNOWN
    }

    public interface NetEventHandle {
        void stateChanged(NetState netCode);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetState state = getState(context);
        Logger.d("network state: " + state);
        // A copy, so a handle may remove itself while being notified.
        for (NetEventHandle handle : new ArrayList<>(mHandles)) {
            handle.stateChanged(state);
        }
    }

    private static NetState getState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetState.NET_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetState.NET_MOBILE;
            default:
                return NetState.NET_UNKNOWN;
        }
    }
}
