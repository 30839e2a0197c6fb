/*
 * Shows whether Wi-Fi is on and, when it is, lists nearby networks with one entry per SSID,
 * strongest first, and highlights the current connection. The user can connect by tapping an open
 * network, a network with a saved configuration, or a secured one through a password dialog. A
 * one-key button connects to the strongest scanned network whose SSID matches credentials read
 * from SystemConfig. The flags isShowDialog and isConnecting gate the five-second refresh, the
 * rescan in onResume and the NetworkReceiver callback. While an attempt is pending, a receiver
 * watches scan results, retries once with a saved configuration, then reports failure, removes the
 * network and refreshes.
 */
package com.renvonor.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.galmeto.priralix.R;
import com.renvonor.adapter.WifiAdapter;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.receiver.NetworkReceiver;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.WifiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WifiActivity extends BaseActivity implements NetworkReceiver.NetEventHandle, WifiAdapter.OnItemClickListener {
    @BindView(R.id.wifi_nav_bar)
    NavigationBar mNavBar;
    @BindView(R.id.wifi_connected_layout)
    LinearLayout mConnectedLayout;
    @BindView(R.id.wifi_connected_icon)
    ImageView mConnectedIcon;
    @BindView(R.id.wifi_connected_ssid)
    TextView mConnectedSsid;
    @BindView(R.id.wifi_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.no_wifi_layout)
    RelativeLayout mNoWifiLayout;
    @BindView(R.id.wifi_list_layout)
    LinearLayout mOpenedWifiLayout;
    @BindView(R.id.wifi_list_one_key_connect)
    LinearLayout oneKeyConnectLayout;
    @BindView(R.id.wifi_list_one_key_text)
    TextView oneKeyTv;
    @BindView(R.id.wifi_list_one_key)
    RelativeLayout oneKeyLayout;
    @BindView(R.id.wifi_list_connected)
    RelativeLayout connectedLayout;

    /**
     * Period in milliseconds of the refresh runnable, used both for its first post in onCreate and
     * for each repost.
     */
    private static long INTERVAL = 5000;

    private WifiManager mWifiManager;
    private WifiUtil mWifiUtil;
    private WifiAdapter mAdapter;
    private AlertDialog alertDialog;

    /**
     * True only while the password dialog is open; the periodic refresh, the rescan in onResume
     * and stateChanged all skip their work then.
     */
    private boolean isShowDialog = false;
    /**
     * True from a connect request until stateChanged or the failure path in handleEvent clears it;
     * it enables handleEvent and makes new connect clicks only show a toast.
     */
    private boolean isConnecting = false;

    /**
     * This same list instance is handed to WifiAdapter, so refreshes clear and refill it in place
     * rather than replacing it.
     */
    private List<ScanResult> listResult = new ArrayList<>();
    /**
     * Each map holds "ssid" and "password" strings parsed once in onCreate.
     */
    private List<Map<String, Object>> configCredentials = new ArrayList<>();
    /**
     * The same map objects as configCredentials whose SSID is in the current scan, each given a
     * "ScanResult" entry and sorted strongest first; index 0 is what one-key connect uses.
     */
    private List<Map<String, Object>> matchedCredentials = new ArrayList<>();

    /**
     * Non-null only when checkWifiState found an active connection; used to mark the current SSID
     * and to detect taps on it.
     */
    private WifiInfo mWifiInfo;
    private ScanResult connectingWifi;
    private NetworkReceiver mNetworkReceiver;
    private BroadcastReceiver mConnectingReceiver;

    /**
     * Drives the repeating runnable; its callbacks are removed in onDestroy.
     */
    private Handler handler = new Handler();
    // Held here: a WeakHandler drops its pending work once nothing holds the WeakHandler itself.
    private final WeakHandler weakHandler = new WeakHandler();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wifi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds this activity to the static handle list so connectivity broadcasts reach
        // stateChanged; onDestroy removes it.
        NetworkReceiver.mHandles.add(this);

        mNavBar.titleTv.setText("WiFi");
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mAdapter = new WifiAdapter(listResult, this, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        mWifiUtil = new WifiUtil(this);

        // Credentials are entries separated by '#', each "ssid|password"; for "Home|pw123456#Bad"
        // only Home is kept, because "Bad" splits into one part and any entry with more than one
        // '|' gives more than two.
        String credential = SystemConfig.getConfigs(this).getWifi_credentials();
        if (StringUtils.isNotBlank(credential)) {
            String[] credentials = credential.split("[#]");
            if (credentials.length > 0) {
                for (String c : credentials) {
                    String[] temp = c.split("[|]");
                    if (temp.length ==2) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ssid", temp[0]);
                        map.put("password", temp[1]);
                        configCredentials.add(map);
                    }
                }
            }
        }

        // Draws the list once now, then starts the repeating refresh.
        checkWifiState();
        handler.postDelayed(runnable, INTERVAL);
    }

    @Override
    protected void onResume() {
        // Receivers are created once and reused; both are registered here and unregistered in
        // onPause, so broadcasts arrive only while the activity is in the foreground.
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (mConnectingReceiver == null) {
            mConnectingReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Wi-Fi broadcasts are ignored unless a connection attempt is pending.
                    if (isConnecting) {
                        handleEvent(context, intent);
                    }
                }
            };
        }
        registerReceiver(mConnectingReceiver, mFilter);

        // Rescans on return only when idle and Wi-Fi is on, so an open dialog or a pending attempt
        // keeps its displayed state.
        if (!isShowDialog && !isConnecting && mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ToastHelper.showToast(this, "Scanning...");
            checkWifiState();
        }

        super.onResume();

        GAUtil.sendScreen(getApplication(), "Wifi");
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mNetworkReceiver);
        unregisterReceiver(mConnectingReceiver);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the refresh loop and callbacks before teardown, then clears the flags and closes
        // any dialog still showing.
        NetworkReceiver.mHandles.remove(this);
        handler.removeCallbacks(runnable);

        super.onDestroy();

        isShowDialog = false;
        isConnecting = false;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Disabling and enabling states only log and leave the layouts as they are; disabled shows the
     * turn-on screen, and enabled rebuilds the header, the list and the one-key button.
     */
    private void checkWifiState() {
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
            Logger.i("WIFI_STATE_DISABLING");
        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            Logger.i("WIFI_STATE_DISABLED");

            mNoWifiLayout.setVisibility(View.VISIBLE);
            mOpenedWifiLayout.setVisibility(View.GONE);
        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            Logger.i("WIFI_STATE_ENABLING");
        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            mNoWifiLayout.setVisibility(View.GONE);
            mOpenedWifiLayout.setVisibility(View.VISIBLE);

            // Cleared first so that when not connected no earlier connection is still treated as
            // current.
            mWifiInfo = null;

            oneKeyLayout.setVisibility(View.VISIBLE);
            connectedLayout.setVisibility(View.GONE);
            if (WifiUtil.isWifiConnected(this)) {
                oneKeyLayout.setVisibility(View.GONE);
                connectedLayout.setVisibility(View.VISIBLE);
                mWifiInfo = mWifiManager.getConnectionInfo();
                mConnectedSsid.setText(WifiUtil.getSsid(mWifiInfo.getSSID()));
                // With four levels the result is 0 to 3, so the default branch covers level 3.
                int level = WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 4);
                switch (level) {
                    case 0:
                        mConnectedIcon.setImageResource(R.mipmap.wifi_connected_0);
                        break;
                    case 1:
                        mConnectedIcon.setImageResource(R.mipmap.wifi_connected_1);
                        break;
                    case 2:
                        mConnectedIcon.setImageResource(R.mipmap.wifi_connected_2);
                        break;
                    default:
                        mConnectedIcon.setImageResource(R.mipmap.wifi_connected_3);
                        break;
                }
            }

            // Duplicate SSIDs from several access points are collapsed in ssidMap before display.
            mWifiUtil.startScan();
            List<ScanResult> scanResults = mWifiUtil.getWifiList();
            Map<String, ScanResult> ssidMap = new HashMap<>();
            List<ScanResult> results = new ArrayList<>();
            if (scanResults != null && !scanResults.isEmpty()) {
                // keep only the strongest result per SSID
                for (ScanResult sr : scanResults) {
                    // Results with a blank SSID are never listed.
                    if (StringUtils.isNotBlank(sr.SSID)) {
                        int srLevel = WifiManager.calculateSignalLevel(sr.level, 4);
                        ScanResult temp = ssidMap.get(sr.SSID);
                        if (temp != null) {
                            int tempLevel = WifiManager.calculateSignalLevel(temp.level, 4);
                            // Replacement needs a strictly higher level bucket, not raw dBm: for
                            // two "Office" results at buckets 2 and 3 the second wins, while at 2
                            // and 2 the first one seen stays.
                            if (tempLevel < srLevel) {
                                ssidMap.put(sr.SSID, sr);
                            }
                        } else {
                            ssidMap.put(sr.SSID, sr);
                        }
                    }
                }
                for (Map.Entry<String, ScanResult> entry : ssidMap.entrySet()) {
                    results.add(entry.getValue());
                }

                // Descending by bucket; Collections.sort is stable, so networks in the same bucket
                // keep the HashMap's unspecified iteration order.
                Collections.sort(results, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult l, ScanResult r) {
                        int lLevel = WifiManager.calculateSignalLevel(l.level, 4);
                        int rLevel = WifiManager.calculateSignalLevel(r.level, 4);
                        return rLevel - lLevel;
                    }
                });
            }

            listResult.clear();
            listResult.addAll(results);
            if (listResult == null || listResult.isEmpty()) {
                Logger.w("No wifi!");
                mAdapter.notifyDataSetChanged();
            } else {
                // The adapter gets the normalized current SSID, or null when not connected, plus
                // any pending target so it can mark both rows.
                mAdapter.setCurrentSsid(mWifiInfo != null ? WifiUtil.getSsid(mWifiInfo.getSSID()) : null);
                mAdapter.setConnectingWifi(connectingWifi);
                mAdapter.notifyDataSetChanged();
            }

            // Matches are recomputed after every list rebuild so the one-key count follows the
            // latest scan.
            checkMatched();
        } else {
            Logger.w("checkWifiState...");
        }
    }

    /**
     * For each scanned network, the first credential whose ssid equals the normalized SSID is
     * matched; the break keeps a later credential with the same ssid from being added for that
     * network.
     */
    private void checkMatched() {
        matchedCredentials.clear();
        if (listResult != null && !listResult.isEmpty()) {
            for (ScanResult sr : listResult) {
                for (Map<String, Object> map : configCredentials) {
                    if (map.get("ssid").equals(WifiUtil.getSsid(sr.SSID))) {
                        map.put("ScanResult", sr);
                        matchedCredentials.add(map);
                        break;
                    }
                }
            }
        }
        if (!matchedCredentials.isEmpty()) {
            // Strongest first, so matchedCredentials.get(0) is the best-signal match.
            Collections.sort(matchedCredentials, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                    int l1 = WifiManager.calculateSignalLevel(((ScanResult) o1.get("ScanResult")).level, 4);
                    int l2 = WifiManager.calculateSignalLevel(((ScanResult) o2.get("ScanResult")).level, 4);
                    return l2 - l1;
                }
            });
        }

        // The count is always shown in the text, but the whole one-key layout is hidden when there
        // are no matches.
        oneKeyTv.setText(matchedCredentials.size() + " LIVE-Baze wifi found");
        if (matchedCredentials.size() < 1) {
            oneKeyConnectLayout.setVisibility(View.GONE);
        } else {
            oneKeyConnectLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.open_wifi_btn, R.id.wifi_list_one_key_connect})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.open_wifi_btn:
                mWifiUtil.openWifi();
                break;
            case R.id.wifi_list_one_key_connect:
                // Only one attempt runs at a time; a second tap just repeats the waiting toast.
                if (isConnecting) {
                    ToastHelper.showToast(getApplicationContext(), "Connecting " + WifiUtil.getSsid(connectingWifi.SSID) + ", please wait...");
                    return;
                }

                GAUtil.sendEvents(getApplication(), Category.Wifi_One_Key_Connect, Action.CLICK);

                if (matchedCredentials != null && matchedCredentials.size() > 0) {
                    // Takes the strongest matched network and its configured password.
                    Map<String, Object> map = matchedCredentials.get(0);
                    connectingWifi = (ScanResult)map.get("ScanResult");
                    mWifiUtil.connect(connectingWifi, (String)map.get("password"));
                    // Set after connect so the connecting receiver starts acting on the following
                    // Wi-Fi broadcasts.
                    isConnecting = true;
                    ToastHelper.showToast(getApplicationContext(), "Connecting " + WifiUtil.getSsid(connectingWifi.SSID) + ", please wait...");
                    if (listResult != null && !listResult.isEmpty()) {
                        mAdapter.setConnectingWifi(connectingWifi);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void stateChanged(NetworkReceiver.NetState netCode) {
        Logger.i("stateChanged...");
        // Any connectivity change ends the pending attempt, including its retry flag, and redraws;
        // nothing happens while the dialog is open or the activity is finishing.
        if (!isFinishing() && !isShowDialog) {
            isConnecting = false;
            connectingWifi = null;
            retry = false;
            checkWifiState();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Tapping the current network offers a disconnect, an open network connects with an empty
        // password, a saved secured network reuses its configuration, and an unsaved one opens the
        // password dialog.
        ScanResult result = listResult.get(position);

        if (isConnecting) {
            ToastHelper.showToast(getApplicationContext(), "Connecting " + WifiUtil.getSsid(connectingWifi.SSID) + ", please wait...");
            return;
        }
        // Both sides are normalized with getSsid before comparing, matching how the header and
        // adapter show names.
        if (mWifiInfo != null && WifiUtil.getSsid(result.SSID).equals(WifiUtil.getSsid(mWifiInfo.getSSID()))) {  //current ssid
            Logger.i("click current wifi...");
            // The id is captured now, so the disconnect acts on the network connected when the
            // dialog was built, even if a refresh later changes mWifiInfo.
            final int networkId = mWifiInfo.getNetworkId();
            alertDialog = new AlertDialog.Builder(this)
                    .setMessage("Disconnect?")
                    .setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mWifiUtil.disconnect(networkId);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, null)
                    .setCancelable(true)
                    .create();
            alertDialog.show();
        } else {
            if ("Open".equals(WifiUtil.getScanResultSecurity(result))) {  // open wifi
                Logger.i("connect open wifi");
                // The one-key layout is hidden for a direct connection; a later checkMatched shows
                // it again.
                oneKeyConnectLayout.setVisibility(View.GONE);
                mWifiUtil.connect(result, "");
                isConnecting = true;
                connectingWifi = result;
                ToastHelper.showToast(getApplicationContext(), "Connecting " + WifiUtil.getSsid(connectingWifi.SSID) + ", please wait...");
                if (listResult != null && !listResult.isEmpty()) {
                    mAdapter.setConnectingWifi(connectingWifi);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                oneKeyConnectLayout.setVisibility(View.GONE);
                // Looks up a saved configuration by the normalized SSID; null means the user must
                // enter a password.
                WifiConfiguration wifiConfiguration = mWifiUtil.isExsits(WifiUtil.getSsid(result.SSID));
                if(wifiConfiguration == null) {  // secured network not yet configured
                    showConnectDialog(result);
                } else {    // from config
                    Logger.i("get from config...");
                    mWifiUtil.connect(wifiConfiguration);
                    isConnecting = true;
                    connectingWifi = result;
                    ToastHelper.showToast(getApplicationContext(), "Connecting " + WifiUtil.getSsid(connectingWifi.SSID) + ", please wait...");
                    if (listResult != null && !listResult.isEmpty()) {
                        mAdapter.setConnectingWifi(connectingWifi);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void showConnectDialog(final ScanResult result) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // Set before showing so the periodic refresh and connectivity callbacks leave the list
        // alone while the user types.
        isShowDialog = true;
        alertDialog = new AlertDialog.Builder(this).setCancelable(false).create();
        alertDialog.setView(LayoutInflater.from(this).inflate(R.layout.layout_wifi_connect, null));
        alertDialog.show();
        // Views are looked up from the dialog only after show and setContentView, so the
        // findViewById calls below must stay after these lines.
        alertDialog.getWindow().setContentView(R.layout.layout_wifi_connect);

        final Button cancelBtn = (Button)alertDialog.findViewById(R.id.wifi_connect_cancel);
        final Button connectBtn = (Button)alertDialog.findViewById(R.id.wifi_connect_connect);
        final FrameLayout bShowPass = (FrameLayout)alertDialog.findViewById(R.id.bShowPass);
        final FrameLayout bHidePass = (FrameLayout)alertDialog.findViewById(R.id.bHidePass);
        final TextView wifiSsid = (TextView)alertDialog.findViewById(R.id.wifi_connect_ssid);
        final EditText wifiPwd = (EditText)alertDialog.findViewById(R.id.wifi_connect_password);

        wifiSsid.setText("Connect " + WifiUtil.getSsid(result.SSID));

        wifiPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String pwd = wifiPwd.getText().toString();
                // Colours the connect button to hint at the 8-character minimum; the connect click
                // enforces the same rule.
                if (StringUtils.isEmpty(pwd) || pwd.length() < 8) {
                    connectBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_300));
                } else {
                    connectBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        bShowPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation shows the password as plain text; moving the selection to
                // the end keeps the cursor after the last character when switching modes.
                wifiPwd.setTransformationMethod(null);
                bShowPass.setVisibility(View.GONE);
                bHidePass.setVisibility(View.VISIBLE);
                wifiPwd.setSelection(wifiPwd.getText().length());
            }
        });
        bHidePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiPwd.setTransformationMethod(new PasswordTransformationMethod());
                bShowPass.setVisibility(View.VISIBLE);
                bHidePass.setVisibility(View.GONE);
                wifiPwd.setSelection(wifiPwd.getText().length());
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling re-runs checkMatched so the one-key layout hidden by onItemClick
                // reappears when there are matches.
                alertDialog.dismiss();
                isShowDialog = false;
                checkMatched();
            }
        });
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pwd = wifiPwd.getText().toString();
                // Passwords shorter than 8 characters do nothing and the dialog stays open.
                if (StringUtils.isEmpty(pwd) || pwd.length() < 8) {

                } else {
                    mWifiUtil.connect(result, pwd);
                    alertDialog.dismiss();
                    isShowDialog = false;

                    isConnecting = true;
                    connectingWifi = result;
                    ToastHelper.showToast(getApplicationContext(), "Connecting " + WifiUtil.getSsid(connectingWifi.SSID) + ", please wait...");
                    if (listResult != null && !listResult.isEmpty()) {
                        mAdapter.setConnectingWifi(connectingWifi);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Only scan-result broadcasts are acted on; the other registered actions reach here but are
     * ignored.
     */
    private void handleEvent(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            if (!WifiUtil.isWifiConnected(this)) {
                // Waits one second and checks again before judging the attempt, so a connection
                // completing shortly after the scan is not counted as a failure.
                weakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!WifiUtil.isWifiConnected(getApplicationContext())) {
                            // retry once with the saved configuration before giving up
                            if (!retry && connectingWifi != null) {
                                retry = true;
                                WifiConfiguration wifiConfiguration = mWifiUtil.isExsits(WifiUtil.getSsid(connectingWifi.SSID));
                                if (wifiConfiguration != null) {
                                    Logger.i("retry...");
                                    mWifiUtil.connect(wifiConfiguration, true);
                                    return;
                                }
                            }
                            // The failure is reported as a wrong password, the network is removed
                            // by SSID, state is cleared and the list redrawn.
                            ToastHelper.showToast(getApplicationContext(), "Incorrect password");
                            if (mWifiUtil != null && connectingWifi != null) {
                                mWifiUtil.removeNetwork(connectingWifi.SSID);
                            }
                            isConnecting = false;
                            connectingWifi = null;
                            checkWifiState();

                            // retry is cleared on this failure path and when connectivity changes.
                            retry = false;
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * True once the single retry for the current attempt has been made; cleared by stateChanged
     * and the failure path.
     */
    boolean retry = false;
    /**
     * Refreshes only when no dialog is open and no attempt is pending, but always reposts itself,
     * so refreshing resumes once both flags are false.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isShowDialog && !isConnecting) {
                checkWifiState();
            }
            handler.postDelayed(this, INTERVAL);
        }
    };
}
