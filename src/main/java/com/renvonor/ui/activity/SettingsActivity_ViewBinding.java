/*
 * Connects SettingsActivity's fields to views found under a source view and routes seven clickable
 * views to the activity's single onClick, which has to tell them apart by view id. The constructor
 * fills the fields and attaches the listeners. unbind reverses both: it nulls the activity's
 * fields, detaches every listener through the saved view references and finally drops the target.
 * The saved click views exist so unbind can reach views that have no field on the activity.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;

/**
 * Binds the settings rows, version label and sign-out button; the rows' clicks go to onClick.
 */
public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
    /**
     * Set to null at the end of unbind; that null is what makes a second unbind throw.
     */
    protected T target;

    // Click views are named view_<id name>, not view<id number>, as R ids are not fixed numbers.
    private View view_setting_logout;
    private View view_setting_wifi;
    private View view_setting_notification;
    private View view_setting_change_psw;
    private View view_setting_update;
    private View view_setting_feedback;
    private View view_setting_abount;

    /**
     * target is final because each anonymous listener captures it. findRequiredView and castView
     * throw IllegalStateException when an id is absent or a view has another type, so every id
     * used here must exist in the inflated layout.
     */
    public SettingsActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Reused for each clickable view: it is looked up once, cast into the activity's field if
        // there is one, saved for unbind, then given a listener.
        View view;
        target.changePwd = Utils.findRequiredViewAsType(source, R.id.setting_change_psw_layout, "field 'changePwd'", LinearLayout.class);
        target.mNavBar = Utils.findRequiredViewAsType(source, R.id.setting_nav_bar, "field 'mNavBar'", NavigationBar.class);
        // The description string is used only in the exception message, naming the field and
        // method that could not be bound.
        view = Utils.findRequiredView(source, R.id.setting_logout, "field 'mOperateBtn' and method 'onClick'");
        target.mOperateBtn = Utils.castView(view, R.id.setting_logout, "field 'mOperateBtn'", Button.class);
        view_setting_logout = view;
        // DebouncingOnClickListener ignores a click that arrives while an earlier one is still
        // being debounced, so a quick double tap on sign out reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.curVersionTv = Utils.findRequiredViewAsType(source, R.id.setting_update_current_version, "field 'curVersionTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.setting_wifi, "field 'wifiLayout' and method 'onClick'");
        target.wifiLayout = Utils.castView(view, R.id.setting_wifi, "field 'wifiLayout'", LinearLayout.class);
        view_setting_wifi = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.wifiLine = Utils.findRequiredViewAsType(source, R.id.setting_wifi_line, "field 'wifiLine'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.setting_notification, "field 'notificationSetting' and method 'onClick'");
        target.notificationSetting = Utils.castView(view, R.id.setting_notification, "field 'notificationSetting'", LinearLayout.class);
        view_setting_notification = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // These four rows have no field on the activity; the saved view is the only reference
        // kept, so unbind can remove their listeners.
        view = Utils.findRequiredView(source, R.id.setting_change_psw, "method 'onClick'");
        view_setting_change_psw = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_update, "method 'onClick'");
        view_setting_update = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_feedback, "method 'onClick'");
        view_setting_feedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_abount, "method 'onClick'");
        view_setting_abount = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The activity's fields are nulled so it holds none of these views after unbind.
        target.changePwd = null;
        target.mNavBar = null;
        target.mOperateBtn = null;
        target.curVersionTv = null;
        target.wifiLayout = null;
        target.wifiLine = null;
        target.notificationSetting = null;

        // Removing each listener drops the view's link to an anonymous listener that holds the
        // activity; a click after this does nothing.
        view_setting_logout.setOnClickListener(null);
        view_setting_logout = null;
        view_setting_wifi.setOnClickListener(null);
        view_setting_wifi = null;
        view_setting_notification.setOnClickListener(null);
        view_setting_notification = null;
        view_setting_change_psw.setOnClickListener(null);
        view_setting_change_psw = null;
        view_setting_update.setOnClickListener(null);
        view_setting_update = null;
        view_setting_feedback.setOnClickListener(null);
        view_setting_feedback = null;
        view_setting_abount.setOnClickListener(null);
        view_setting_abount = null;

        // Cleared last, after every step that reads target or the saved views, so a repeated
        // unbind stops at the null check.
        this.target = null;
    }
}
