/*
 * Binds SettingNotificationActivity's fields to its layout and sends clicks on the three switches
 * to onChanged. Each switch view is found once, cast to Switch and kept in its own field so that
 * unbind can detach its listener; the other fields are only found by id and type. unbind nulls
 * every bound field, removes the three click listeners and may run only once.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;

public class SettingNotificationActivity_ViewBinding<T extends SettingNotificationActivity> implements Unbinder {
  protected T target;

  private View viewFollowSwitch;

  private View viewVipSwitch;

  private View viewSystemSwitch;

  public SettingNotificationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.notifyNav = Utils.findRequiredViewAsType(source, R.id.notify_nav, "field 'notifyNav'", NavigationBar.class);
    View view;
    // The message names both the field and the method, so a missing view reports everything that
    // depends on it.
    view = Utils.findRequiredView(source, R.id.notify_follow_switch, "field 'notifyFollowSwitch' and method 'onChanged'");
    target.notifyFollowSwitch = Utils.castView(view, R.id.notify_follow_switch, "field 'notifyFollowSwitch'", Switch.class);
    viewFollowSwitch = view;
    // DebouncingOnClickListener drops clicks that arrive in rapid succession, so a fast double tap
    // normally reaches onChanged once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.notify_vip_switch, "field 'notify_vip_switch' and method 'onChanged'");
    target.notify_vip_switch = Utils.castView(view, R.id.notify_vip_switch, "field 'notify_vip_switch'", Switch.class);
    viewVipSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.notify_system_switch, "field 'notify_system_switch' and method 'onChanged'");
    target.notify_system_switch = Utils.castView(view, R.id.notify_system_switch, "field 'notify_system_switch'", Switch.class);
    viewSystemSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChanged(p0);
      }
    });
    target.subsLL = Utils.findRequiredViewAsType(source, R.id.subsLL, "field 'subsLL'", LinearLayout.class);
    target.DM_LL = Utils.findRequiredViewAsType(source, R.id.DM_LL, "field 'DM_LL'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.notifyNav = null;
    target.notifyFollowSwitch = null;
    target.notify_vip_switch = null;
    target.notify_system_switch = null;
    target.subsLL = null;
    target.DM_LL = null;

    // Removing the listeners stops the switch views from holding a reference to the activity
    // through onChanged after unbinding.
    viewFollowSwitch.setOnClickListener(null);
    viewFollowSwitch = null;
    viewVipSwitch.setOnClickListener(null);
    viewVipSwitch = null;
    viewSystemSwitch.setOnClickListener(null);
    viewSystemSwitch = null;

    this.target = null;
  }
}
