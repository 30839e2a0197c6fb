/*
 * Looks up a WifiActivity's views by ID inside a source view, stores them in the activity's
 * fields, and sends clicks on two of those views to the activity's click method. The constructor
 * does every lookup and attaches both listeners at once. unbind undoes this: it nulls the fields,
 * detaches the listeners and clears target, so a second call throws. Each lookup is a required
 * one, so a missing ID or a view of the wrong type fails at construction instead of leaving a null
 * field.
 */
package com.renvonor.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;

public class WifiActivity_ViewBinding<T extends WifiActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listener from this view later.
   */
  private View oneKeyConnectView;

  private View openWifiBtnView;

  public WifiActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.wifi_nav_bar, "field 'mNavBar'", NavigationBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.wifi_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mConnectedIcon = Utils.findRequiredViewAsType(source, R.id.wifi_connected_icon, "field 'mConnectedIcon'", ImageView.class);
    target.mConnectedSsid = Utils.findRequiredViewAsType(source, R.id.wifi_connected_ssid, "field 'mConnectedSsid'", TextView.class);
    target.mConnectedLayout = Utils.findRequiredViewAsType(source, R.id.wifi_connected_layout, "field 'mConnectedLayout'", LinearLayout.class);
    target.mOpenedWifiLayout = Utils.findRequiredViewAsType(source, R.id.wifi_list_layout, "field 'mOpenedWifiLayout'", LinearLayout.class);
    target.mNoWifiLayout = Utils.findRequiredViewAsType(source, R.id.no_wifi_layout, "field 'mNoWifiLayout'", RelativeLayout.class);
    target.oneKeyLayout = Utils.findRequiredViewAsType(source, R.id.wifi_list_one_key, "field 'oneKeyLayout'", RelativeLayout.class);
    target.connectedLayout = Utils.findRequiredViewAsType(source, R.id.wifi_list_connected, "field 'connectedLayout'", RelativeLayout.class);
    target.oneKeyTv = Utils.findRequiredViewAsType(source, R.id.wifi_list_one_key_text, "field 'oneKeyTv'", TextView.class);
    // One lookup serves both the oneKeyConnectLayout field and the click binding, so the
    // description names both for the error message if the view is missing.
    View view = Utils.findRequiredView(source, R.id.wifi_list_one_key_connect, "field 'oneKeyConnectLayout' and method 'click'");
    target.oneKeyConnectLayout = Utils.castView(view, R.id.wifi_list_one_key_connect, "field 'oneKeyConnectLayout'", LinearLayout.class);
    oneKeyConnectView = view;
    // The debouncing listener filters out rapid repeat clicks before calling doClick, so a double
    // tap does not reach target.click twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // This view gets a click binding but no field, so only the listener handle is kept.
    view = Utils.findRequiredView(source, R.id.open_wifi_btn, "method 'click'");
    openWifiBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNavBar = null;
    target.mRecyclerView = null;
    target.mConnectedIcon = null;
    target.mConnectedSsid = null;
    target.mConnectedLayout = null;
    target.mOpenedWifiLayout = null;
    target.mNoWifiLayout = null;
    target.oneKeyLayout = null;
    target.connectedLayout = null;
    target.oneKeyTv = null;
    target.oneKeyConnectLayout = null;

    // The anonymous listeners capture target, so detaching them stops the views from keeping the
    // activity reachable after unbinding.
    oneKeyConnectView.setOnClickListener(null);
    oneKeyConnectView = null;
    openWifiBtnView.setOnClickListener(null);
    openWifiBtnView = null;

    // Cleared last, which marks this binding as spent for the null check above.
    this.target = null;
  }
}
