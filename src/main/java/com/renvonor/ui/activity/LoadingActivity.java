/*
 * Runs the startup screen. It collects a room talent id and notification details from the intent,
 * sets up topic subscriptions and first-open work, then loads remote configs. Once configs arrive,
 * checkUpdate may show an update dialog. If it doesn't, or after the user postpones the update or
 * comes back from the store, goToNormalFlow either enters the room for talentId or queries the
 * splash advertise. That query starts SplashActivity or MainActivity with the notification type
 * and sender. The fields talentId, type and sender carry values from onCreate to these later
 * steps.
 */
package com.renvonor.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.galmeto.priralix.R;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.AdverseInfo;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoadingActivity extends BaseActivity {

    /**
     * Notification sender, set only when the push extras carry type 1; otherwise it stays null and
     * is passed on as is.
     */
    UserInfo sender;
    private Integer talentId;
    /**
     * Set when the optional update dialog opens the store, so the next onResume continues with
     * goToNormalFlow.
     */
    private boolean isOnResumeForNormalUpdate = false;
    /**
     * Notification type from the push extras, -1 when absent or unparsable; it is forwarded to the
     * next screen.
     */
    int type = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_loading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because a window feature has to be requested before any
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Logger.i("Loading page start time: " + System.currentTimeMillis());
        SPUtil.saveIsInsideStreaming(this, false);
        // This extra is only the starting value: push extras and then deep-link data below may
        // overwrite it, so the last valid source wins.
        talentId = (Integer) getIntent().getSerializableExtra("intent_extra_talent_id");
        // Extras delivered with a push notification
        Bundle b = getIntent().getExtras();
        if (b != null) {
            try {
                // Push extras hold strings; a non-numeric value is logged and leaves the earlier
                // talentId unchanged.
                String origTalentId = b.getString("talentId");
                if (StringUtils.isNotBlank(origTalentId)) {
                    talentId = Integer.valueOf(origTalentId);
                }
            } catch (NumberFormatException e) {
                Logger.e("", e);
            }
            try {
                String origType = b.getString("type");
                if (StringUtils.isNotBlank(origType)) {
                    type = Integer.valueOf(origType);
                }
            } catch (NumberFormatException e) {
                Logger.e("", e);
            }
            if (type == 1) {
                // The sender JSON is parsed only for notifications of type 1.
                sender = new Gson().fromJson((String) b.get("sender"), UserInfo.class);
            }
        }
        FCMUtil.subscribeGlobal(this);
        // The VIP topic follows the stored top-notification setting on every launch, subscribing
        // or unsubscribing to match it.
        if (SPUtil.getTopNotification(this)) {
            FCMUtil.subscribeVip(this);
        } else {
            FCMUtil.unSubscribeVip(this);
        }
        // When openAppStatus reports true, the status is saved, a shortcut is requested, phone
        // info may be sent, and the launch is counted as a new user; otherwise it counts as a
        // returning user.
        if (SPUtil.openAppStatus(this)) {
            SPUtil.saveOpenAppStatus(this);
            GAUtil.sendScreen(getApplication(), "Loading");
            createShortCut();
            // Phone info is sent only when READ_PHONE_STATE is not denied.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED) {
                Logger.w("Read phone state permission is not granted.");
            } else {
                Logger.d("Read phone state permission is granted.");
                savePhoneInfo();
            }
            GAUtil.sendEvents(getApplication(), Category.New_User, Action.CLICK);
        } else {
            GAUtil.sendEvents(getApplication(), Category.Returning_User, Action.CLICK);
        }
        // Talent id from a deep link: first path segment, then "v", then "id" query parameter
        Uri data = getIntent().getData();
        if (data != null) {
            String temp = null;
            if (data.getPathSegments() != null && !data.getPathSegments().isEmpty()) {
                temp = data.getPathSegments().get(0);
                if (StringUtils.isNotBlank(temp)) {
                    try {
                        // A segment that isn't a number clears temp so the query parameters are
                        // tried next. For example, /abc?v=42 ends with talentId 42.
                        talentId = Integer.valueOf(temp);
                    } catch (Exception e) {
                        Logger.e("", e);
                        temp = null;
                    }
                }
            }
            if (StringUtils.isBlank(temp) && StringUtils.isNotBlank(data.getQueryParameter("v"))) {
                temp = data.getQueryParameter("v");
                if (StringUtils.isNotBlank(temp)) {
                    try {
                        talentId = Integer.valueOf(temp);
                    } catch (Exception e) {
                        Logger.e("", e);
                        temp = null;
                    }
                }
            }
            if (StringUtils.isBlank(temp) && StringUtils.isNotBlank(data.getQueryParameter("id"))) {
                temp = data.getQueryParameter("id");
                if (StringUtils.isNotBlank(temp)) {
                    try {
                        talentId = Integer.valueOf(temp);
                    } catch (Exception e) {
                        Logger.e("", e);
                    }
                }
            }
        }
        // A successful config load with no newer version goes on to the normal flow. A failed
        // request or an unsuccessful reply skips the update check and goes straight to the
        // advertise query, even when a talent id is set.
        compositeSubscription.add(HttpApi.getInstance().getService().queryConfigs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<ConfigInfo>>() {
                    @Override
                    public void call(SimpResp<ConfigInfo> resp) {
                        if (resp.isSucc()) {
                            // Configs are stored in SystemConfig and in preferences before
                            // checkUpdate runs, because checkUpdate reads them back from
                            // SystemConfig.
                            SystemConfig.setConfigs(resp.getRecord());
                            SPUtil.saveConfigInfo(LoadingActivity.this, resp.getRecord());
                            SPUtil.saveIsConfigLoaded(LoadingActivity.this, true);
                            // When an update is shown, the flow stops here; the dialog's buttons
                            // or onResume continue it.
                            if (!checkUpdate()) {
                                goToNormalFlow();
                            }
                        } else {
                            querySplashAdvertise();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        querySplashAdvertise();
                    }
                }));
    }

    private void querySplashAdvertise() {
        // The catch covers only exceptions thrown while building and subscribing the request;
        // failures of the request itself go to the error callback.
        try {
            compositeSubscription.add(HttpApi.getInstance().getService().queryAdvertise(5)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<QueryResp<List<AdverseInfo>>>() {
                        @Override
                        public void call(QueryResp<List<AdverseInfo>> resp) {
                            Intent intent;
                            // Only the first advertise record is passed on; a failed or empty
                            // reply goes straight to MainActivity.
                            if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                                intent = new Intent(LoadingActivity.this, SplashActivity.class);
                                intent.putExtra("intent_extra_splash_advertise", resp.getRecord().get(0));
                            } else {
                                intent = new Intent(LoadingActivity.this, MainActivity.class);
                            }
                            intent.putExtra("intent_extra_type_notification", type);
                            intent.putExtra("intent_extra_userinfo", sender);
                            // Both callbacks finish this screen after starting the next one, so
                            // the loading screen is not left on the back stack.
                            startActivity(intent);
                            finish();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                            Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                            intent.putExtra("intent_extra_type_notification", type);
                            intent.putExtra("intent_extra_userinfo", sender);
                            startActivity(intent);
                            finish();
                        }
                    }));
        } catch (Exception e) {
            ToastHelper.showToast(this, "Network Issue");
        }
    }

    private void savePhoneInfo() {
        // The reply is ignored and a failure is only logged, so startup never waits on this call.
        compositeSubscription.add(HttpApi.getInstance().getService().savePhoneInfo(PhoneUtil.getPhoneInfo(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));
    }

    /**
     * Broadcasts the launcher's install-shortcut action for an icon that reopens this activity;
     * duplicate set to false asks the launcher not to add a second copy.
     */
    public void createShortCut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), LoadingActivity.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent addIntent = new Intent();
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        addIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
        addIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Compares the configured Android version ("force|version|...|description") with the build version
     * and shows the update dialog when a newer one exists.
     */
    public boolean checkUpdate() {
        boolean isUpdateAvailable = false;
        // app_android is expected to hold at least four |-separated fields, the first numeric.
        // Index 0 is the force flag (1 means forced), 1 is the version name and 3 is the
        // description; field 2 is not read here.
        int isForceUpdate = Integer.valueOf(SystemConfig.getConfigs(this).getApp_android().split("[|]")[0]);
        String versionName = SystemConfig.getConfigs(this).getApp_android().split("[|]")[1];
        // The regex matches a literal backslash followed by n, turning escaped newlines in the
        // config text into CRLF line breaks.
        String updateDesc = SystemConfig.getConfigs(this).getApp_android().split("[|]")[3].replaceAll("\\\\n", "\r\n");
        // The installed version that is compared.
        String versionBuildName = PhoneUtil.getAppVersionName(this);
        // Both versions must contain a dot; otherwise no update is reported.
        if (versionName.contains(".") && versionBuildName.contains(".")) {
            String[] versionNameParts = versionName.split("\\.");
            String[] versionBuildNameParts = versionBuildName.split("\\.");
            // Compares numeric parts over the length of the configured version, with a missing
            // build part counting as 0. For example, build 1.2.9 against 1.3.0 gives 1 = 1, then 2
            // < 3, so true. Build 1.3 against 1.3.1 compares 0 < 1, so true. Equal versions run to
            // the end and stay false.
            for (int i = 0; i < versionNameParts.length; i++) {
                int buildNumber = i < versionBuildNameParts.length ? Integer.parseInt(versionBuildNameParts[i]) : 0;
                int versionNumber = Integer.parseInt(versionNameParts[i]);
                if (buildNumber < versionNumber) {
                    isUpdateAvailable = true;
                    break;
                }
                if (buildNumber > versionNumber) {
                    isUpdateAvailable = false;
                    break;
                }
            }
        }
        if (isUpdateAvailable) {
            showUpdateDialog(isForceUpdate, versionName, updateDesc);
        }
        return isUpdateAvailable;
    }

    public void showUpdateDialog(int isForceUpdate, String versionName, String updateDesc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A forced update has no later button and can't be cancelled, so opening the store is the
        // only choice.
        if (isForceUpdate == 1) {
            builder.setTitle(getString(R.string.new_version) + " " + versionName)
                    .setMessage(updateDesc)
                    .setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Replace the button listener so the forced dialog stays open after the click
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store app's page for this package and falls back to the web store
                    // page when no app handles market links.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });
        } else {
            builder.setTitle(getString(R.string.new_version) + " " + versionName)
                    .setMessage(updateDesc)
                    .setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            // Set before opening the store app or the web fallback, so that coming
                            // back resumes the normal flow in onResume.
                            isOnResumeForNormalUpdate = true;
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.common_later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Later closes the dialog and continues with the normal flow at once.
                            dialog.dismiss();
                            goToNormalFlow();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    public void goToNormalFlow() {
        // With a talent id the advertise query is skipped and the room is entered directly.
        if (talentId != null) {
            Room.enter(this, talentId);
            finish();
        } else {
            querySplashAdvertise();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is false on the first resume after onCreate, so the flow continues here only after
        // the optional update has sent the user to the store.
        if (isOnResumeForNormalUpdate) {
            goToNormalFlow();
        }
    }
}
