/*
 * Drives the Wi-Fi screen as a user would and checks what the app saves and enables through the
 * shadow WifiManager. Each test opens the screen from the settings screen. It then taps one-key
 * connect, an open network, or a secured one. Setup runs before each test: it turns Wi-Fi on,
 * reports Wi-Fi as disconnected, and puts five scan results in range. Two of them share the SSID
 * LB-Hall at different strengths.
 */
package com.renvonor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.common.FlowTest;
import com.renvonor.ui.activity.SettingsActivity;
import com.renvonor.ui.activity.WifiActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class WifiTest extends FlowTest {

    private WifiManager wifi;

    @Before
    public void wifiOnWithNetworksAround() {
        // The server config is set first, before any screen is built.
        useConfig(serverConfig());
        wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Wi-Fi is enabled but not connected, so the screen lists networks rather than showing a
        // joined one.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        // Five results carry four distinct SSIDs, which the list test below expects as four rows.
        // CafeOpen advertises only ESS, so it is the one open network.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("LB-Hall", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -85, 2412),
                ShadowScanResult.newInstance("LB-Hall", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -45, 2412),
                ShadowScanResult.newInstance("LB-Lobby", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -75, 2437),
                ShadowScanResult.newInstance("CafeOpen", "00:00:00:00:00:04", "[ESS]", -50, 2462),
                ShadowScanResult.newInstance("Office", "00:00:00:00:00:05", "[WPA2-PSK-CCMP][ESS]", -60, 2462)));
    }

    private WifiActivity openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = settings.findViewById(R.id.setting_wifi);
        assertTrue(row.isShown());
        tap(row);
        settle();
        // Tapping the settings row only records the start intent. The test checks its target and
        // then starts the activity itself.
        Intent next = nextStarted();
        assertEquals(WifiActivity.class.getName(), next.getComponent().getClassName());
        WifiActivity screen = (WifiActivity) start(next).get();
        settle();
        return screen;
    }

    /**
     * Fails the test when no row shows the SSID.
     */
    private static void tapNetwork(WifiActivity screen, String ssid) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.wifi_recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only the rows in view, and findViewByPosition gives null for
            // the others. Each row is therefore scrolled to and laid out before it is read.
            list.scrollToPosition(i);
            settle();
            View row = list.getLayoutManager().findViewByPosition(i);
            if (ssid.equals(((TextView) row.findViewById(R.id.wifi_item_ssid)).getText().toString())) {
                tap(row.findViewById(R.id.wifi_item_layout));
                settle();
                return;
            }
        }
        fail(ssid + " not listed");
    }

    private WifiConfiguration saved(String ssid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            // WifiConfiguration keeps the SSID wrapped in double quotes, so Office is matched as
            // "Office" with the quotes.
            if (("\"" + ssid + "\"").equals(c.SSID)) return c;
        }
        return null;
    }

    @Test
    public void oneKeyConnectJoinsTheStrongestConfiguredNetwork() {
        WifiActivity screen = openFromSettings();
        // Four rows from five results means the two LB-Hall results share one row.
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.wifi_recycler_view)).getAdapter().getItemCount());
        assertEquals("2 LIVE-Baze wifi found", ((TextView) screen.findViewById(R.id.wifi_list_one_key_text)).getText().toString());
        assertFalse("Wi-Fi is on: no turn-on button", screen.findViewById(R.id.open_wifi_btn).isShown());

        tap(screen.findViewById(R.id.wifi_list_one_key_connect));
        settle();
        // The strongest LB-Hall result is at -45 dBm. Only LB-Hall is saved and enabled, and
        // LB-Lobby is left unsaved.
        WifiConfiguration hall = saved("LB-Hall");
        assertNotNull(hall);
        assertEquals("\"hallpass1\"", hall.preSharedKey);
        // The pair holds the enabled network id first.
        assertEquals(Integer.valueOf(hall.networkId), shadowOf(wifi).getLastEnabledNetwork().first);
        assertNull(saved("LB-Lobby"));
        assertEquals("Connecting LB-Hall, please wait...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openNetworkJoinsAtOnce() {
        WifiActivity screen = openFromSettings();
        tapNetwork(screen, "CafeOpen");
        WifiConfiguration open = saved("CafeOpen");
        assertNotNull(open);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(Integer.valueOf(open.networkId), shadowOf(wifi).getLastEnabledNetwork().first);
        // No dialog is shown, because an open network needs no password.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void securedNetworkAsksForAPasswordOfEightOrMore() {
        WifiActivity screen = openFromSettings();
        tapNetwork(screen, "Office");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText password = (EditText) dialog.findViewById(R.id.wifi_connect_password);
        // Five characters is under the eight needed: nothing is saved and the dialog stays open.
        password.setText("short");
        tap(dialog.findViewById(R.id.wifi_connect_connect));
        assertNull(saved("Office"));
        assertTrue(dialog.isShowing());
        // Ten characters pass, so the network is saved with the quoted key and the dialog closes.
        password.setText("officepass");
        tap(dialog.findViewById(R.id.wifi_connect_connect));
        assertEquals("\"officepass\"", saved("Office").preSharedKey);
        assertFalse(dialog.isShowing());
    }
}
