/*
 * Settings screen: shows the installed version, and uses the saved login to decide whether one
 * button signs in or out and whether the password-change row appears. The Wi-Fi row appears only
 * when the remote config's wifi flag is "1". onCreate applies the cached config, then fetches a
 * fresh one and applies it again. The update row fetches the config again and runs checkUpdate,
 * which compares version segments and opens showUpdateDialog. Sign-out clears the stored user on
 * the main thread, then wipes the cookie, session id and FCM subscription on a separate thread.
 */
package com.renvonor.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown only while a saved user exists, since changing a password needs a signed-in account.
     */
    @BindView(R.id.setting_change_psw_layout)
    LinearLayout changePwd;
    @BindView(R.id.setting_nav_bar)
    NavigationBar mNavBar;
    @BindView(R.id.setting_logout)
    Button mOperateBtn;
    @BindView(R.id.setting_update_current_version)
    TextView curVersionTv;
    @BindView(R.id.setting_wifi)
    LinearLayout wifiLayout;
    @BindView(R.id.setting_wifi_line)
    ImageView wifiLine;
    @BindView(R.id.setting_notification)
    LinearLayout notificationSetting;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNavBar.titleTv.setText(getString(R.string.me_setting));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        curVersionTv.setText(PhoneUtil.getAppVersionName(this));
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null saved user means signed out, so the same button offers sign-in and the password
        // row is hidden; otherwise it offers sign-out.
        UserInfo userInfo = SPUtil.getUserLoginInfo(this);
        if (userInfo == null) {
            mOperateBtn.setText(R.string.txt_sign_in);
            changePwd.setVisibility(View.GONE);
        } else {
            mOperateBtn.setText(R.string.txt_sign_out);
            changePwd.setVisibility(View.VISIBLE);
        }
        // Applies Wi-Fi visibility from the config already held, so the row is right before the
        // network answers; the call in the success callback applies it again with fresh values.
        wifiSetting();
        // The query runs on the io scheduler and delivers on the main thread, because the callback
        // touches views; it is collected in compositeSubscription with the screen's other
        // requests.
        compositeSubscription.add(HttpApi.getInstance().getService().queryConfigs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<ConfigInfo>>() {
                               @Override
                               public void call(SimpResp<ConfigInfo> resp) {
                                   // Only a successful response replaces both the in-memory
                                   // SystemConfig and the saved copy; a failed one leaves both,
                                   // and the Wi-Fi row, as they were.
                                   if (resp.isSucc()) {
                                       SystemConfig.setConfigs(resp.getRecord());
                                       SPUtil.saveConfigInfo(SettingsActivity.this, resp.getRecord());
                                       wifiSetting();
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors are only logged here; the screen silently keeps the
                                // cached config.
                                Logger.e("", throwable);
                            }
                        }));
    }

    /**
     * Only the exact string "1" shows the row and its divider; any other value, including null,
     * hides both. Example: wifi_support "1" gives VISIBLE, "0" gives GONE.
     */
    private void wifiSetting(){
        if ("1".equals(SystemConfig.getConfigs(this).getWifi_support())) {
            wifiLine.setVisibility(View.VISIBLE);
            wifiLayout.setVisibility(View.VISIBLE);
        } else {
            wifiLine.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each id here is dispatched by the switch below; a new clickable row needs its id in both
     * places.
     */
    @OnClick({R.id.setting_change_psw, R.id.setting_update, R.id.setting_wifi,
            R.id.setting_feedback, R.id.setting_abount, R.id.setting_notification, R.id.setting_logout})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_change_psw:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.setting_update:
                // The check first fetches fresh config so that checkUpdate compares against the
                // newest server version; the toast appears only when checkUpdate returns false,
                // because on true it has already shown the dialog.
                compositeSubscription.add(HttpApi.getInstance().getService().queryConfigs()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<SimpResp<ConfigInfo>>() {
                                       @Override
                                       public void call(SimpResp<ConfigInfo> resp) {
                                           if (resp.isSucc()) {
                                               SystemConfig.setConfigs(resp.getRecord());
                                               SPUtil.saveConfigInfo(SettingsActivity.this, resp.getRecord());
                                               if (!checkUpdate()) {
                                                   ToastHelper.showToast(SettingsActivity.this, getString(R.string.latest_version));
                                               }
                                           }
                                       }
                                   },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Logger.e("", throwable);
                                        // Unlike the onCreate query, a failure here is reported,
                                        // because the user asked for this check.
                                        ToastHelper.showToast(SettingsActivity.this, getString(R.string.network_error));
                                    }
                                }));
                break;
            case R.id.setting_wifi:
                startActivity(new Intent(this,WifiActivity.class));
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.setting_notification:
                startActivity(new Intent(this, SettingNotificationActivity.class));
                break;
            case R.id.setting_abount:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.setting_logout:
                // The login state is read again at click time rather than taken from onCreate,
                // since it may have changed in between.
                UserInfo userInfo = SPUtil.getUserLoginInfo(this);
                if (userInfo == null) {
                    // Request code 10 matches onActivityResult, which switches the label to
                    // sign-out on RESULT_OK.
                    startActivityForResult(new Intent(this, LoginActivity.class), 10);
                    finish();
                } else {
                    // The saved user is cleared before the screen closes, so anything that reads
                    // the login next sees the signed-out state.
                    GAUtil.sendEvents(getApplication(), Category.Logout, Action.SUCCESS);
                    SPUtil.saveUserLoginInfo(this, null);
                    mOperateBtn.setText(R.string.txt_sign_in);
                    // The cookie, session id and FCM unsubscribe run on a plain thread so finish()
                    // is not held up; the thread keeps running after the activity closes and uses
                    // it as the context.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SPUtil.saveCookieApp(SettingsActivity.this, null);
                            SPUtil.saveJsessionId(SettingsActivity.this, null);
                            FCMUtil.unsubscribeTalents(SettingsActivity.this);
                        }
                    }).start();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold: another request code or a cancelled login leaves the label
        // unchanged.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            mOperateBtn.setText(R.string.txt_sign_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Settings");
    }

    /**
     * Returns true and shows the dialog when the server version is newer than the installed one,
     * otherwise false; the update click uses false to show the latest-version toast.
     */
    public boolean checkUpdate() {
        boolean isUpdate = false;
        // App_android is a "|"-separated record: force flag, version name, ..., description
        final int isForceUpdate = Integer.valueOf(SystemConfig.getConfigs(this).getApp_android().split("[|]")[0]);
        // Field 1 is the server's version name and field 3 the description; the config is fetched
        // and split again for each field.
        final String versionName = SystemConfig.getConfigs(this).getApp_android().split("[|]")[1];
        // Each literal backslash followed by n in the description becomes a CRLF line break, so a
        // one-line config value shows as several lines in the dialog.
        final String updateDesc = SystemConfig.getConfigs(this).getApp_android().split("[|]")[3].replaceAll("\\\\n", "\r\n");
        final String curVerName = PhoneUtil.getAppVersionName(this);

        // Segments are compared only when both names contain a dot; otherwise isUpdate stays false
        // and no dialog appears.
        if (versionName.contains(".") && curVerName.contains(".")) {
            String[] newArr = versionName.split("\\.");
            String[] curArr = curVerName.split("\\.");
            // Walks the server's segments left to right, and the first differing segment decides.
            // Installed 1.2.9 against server 1.3: at i=1, 2<3, update. Installed 1.3 against
            // server 1.3.1: the missing installed segment counts as 0, 0<1, update. Installed
            // 1.3.1 against server 1.3: the loop ends with no difference, no update, because extra
            // installed segments are never read.
            for (int i = 0; i < newArr.length; i++) {
                int curNum = i < curArr.length ? Integer.parseInt(curArr[i]) : 0;
                int newNum = Integer.parseInt(newArr[i]);
                if (curNum < newNum) {
                    isUpdate = true;
                    break;
                } else if (curNum > newNum) {
                    break;
                }
            }
        }
        if (isUpdate) {
            showUpdateDialog(isForceUpdate, versionName, updateDesc);
        }
        return isUpdate;
    }

    /**
     * An isForceUpdate of 1 builds a dialog that cannot be cancelled and has no later button; any
     * other value gives an optional dialog with a later button that dismisses it.
     */
    public void showUpdateDialog(int isForceUpdate, String versionName, String updateDesc) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        if (isForceUpdate == 1) {
            dialogBuilder.setTitle(getString(R.string.new_version) + " " + versionName)
                    .setMessage(updateDesc)
                    .setPositiveButton(getString(R.string.update_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setCancelable(false);
            final AlertDialog alertDialog = dialogBuilder.create();
            // The positive button exists only after show(), so its listener can be replaced only
            // at this point.
            alertDialog.show();
            // Replace the button listener so the forced-update dialog stays open after the click
            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tries the market: scheme first, and falls back to the Play Store web page in
                    // a browser when no activity handles that scheme.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store activity off the back stack once the user leaves
                    // it.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });
        } else {
            dialogBuilder.setTitle(getString(R.string.new_version) + " " + versionName)
                    .setMessage(updateDesc)
                    .setPositiveButton(getString(R.string.update_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    try {
                                        startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.common_later),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .create()
                    .show();
        }
    }
}
