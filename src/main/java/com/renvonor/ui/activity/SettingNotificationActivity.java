/*
 * Shows three notification switches whose states are read from preferences on creation and written
 * back on each tap. Each change is also passed to FCMUtil subscribe or unsubscribe helpers. The DM
 * and subscription sections are hidden when no login info is stored.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.SPUtil;

public class SettingNotificationActivity extends BaseActivity {
    @BindView(R.id.notify_nav)
    NavigationBar notifyNav;
    @BindView(R.id.notify_follow_switch)
    Switch notifyFollowSwitch;
    @BindView(R.id.notify_vip_switch)
    Switch notify_vip_switch;
    @BindView(R.id.notify_system_switch)
    Switch notify_system_switch;
    @BindView(R.id.subsLL)
    LinearLayout subsLL;
    @BindView(R.id.DM_LL)
    LinearLayout DM_LL;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifyNav.titleTv.setText("Notifications");
        notifyNav.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        notifyNav.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Null when no login info is stored; onChanged checks it before it refreshes follow
        // subscriptions.
        muserInfo = SPUtil.getUserLoginInfo(this);

        if (muserInfo == null) {
            DM_LL.setVisibility(View.GONE);
            subsLL.setVisibility(View.GONE);
        } else {
            DM_LL.setVisibility(View.VISIBLE);
            subsLL.setVisibility(View.VISIBLE);
        }
        notifyFollowSwitch.setChecked(SPUtil.getFollowNotification(this));
        notify_vip_switch.setChecked(SPUtil.getTopNotification(this));
        notify_system_switch.setChecked(SPUtil.getSystemNotification(this));
    }

    UserInfo muserInfo;

    /**
     * Runs as a click handler, so isChecked already reflects the toggled state. The preference is
     * saved before the subscription call, so the stored value changes even if that call fails.
     */
    @OnClick({R.id.notify_follow_switch, R.id.notify_vip_switch, R.id.notify_system_switch})
    public void onChanged(View view) {

        if (view.getId() == R.id.notify_follow_switch) {
            SPUtil.saveFollowNotification(this, notifyFollowSwitch.isChecked());
            // Turning follows on refreshes subscriptions only for a logged-in user; turning it off
            // unsubscribes from all topics whether or not anyone is logged in.
            if (notifyFollowSwitch.isChecked()) {
                if (muserInfo != null) FCMUtil.refreshTalents(muserInfo.getId(), this);
            } else {
                FCMUtil.unsubscribeAll();
            }
        } else if (view.getId() == R.id.notify_vip_switch) {
            SPUtil.saveTopNotification(this, notify_vip_switch.isChecked());
            if (notify_vip_switch.isChecked()) {
                // The VIP switch subscribes or unsubscribes to match its new state.
                FCMUtil.subscribeVip(this);
            } else {
                FCMUtil.unSubscribeVip(this);
            }

        } else if (view.getId() == R.id.notify_system_switch) {
            SPUtil.saveSystemNotification(this, notify_system_switch.isChecked());
            if (notify_system_switch.isChecked()) {
                FCMUtil.subscribeGlobal(this);
            }
        }
    }

}
