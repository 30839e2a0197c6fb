/*
 * Wires the views of one Wi-Fi list row into an adapter row holder, and hooks the row layout's
 * click and long-click to the holder's handlers. The constructor does every lookup at once. It
 * keeps the row layout so that unbind can later detach both listeners and null every bound field.
 */
package com.renvonor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;

public class WifiAdapter$ViewHolder_ViewBinding<T extends WifiAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listeners that were set on the row layout.
   */
  private View mWifiItemView;

  public WifiAdapter$ViewHolder_ViewBinding(final T target, View view) {
    this.target = target;

    target.mItemImage = Utils.findRequiredViewAsType(view, R.id.wifi_item_image, "field 'mItemImage'", ImageView.class);
    target.mItemChecked = Utils.findRequiredViewAsType(view, R.id.wifi_item_checked, "field 'mItemChecked'", ImageView.class);
    target.connectingItem = Utils.findRequiredViewAsType(view, R.id.wifi_item_connecting, "field 'connectingItem'", LoadingView.class);
    target.mSsid = Utils.findRequiredViewAsType(view, R.id.wifi_item_ssid, "field 'mSsid'", TextView.class);
    // One lookup serves the field and both listeners; if the view is missing, the lookup throws
    // with this description.
    view = Utils.findRequiredView(view, R.id.wifi_item_layout, "field 'mWifiItem', method 'click', and method 'longClick'");
    target.mWifiItem = Utils.castView(view, R.id.wifi_item_layout, "field 'mWifiItem'", RelativeLayout.class);
    mWifiItemView = view;
    // The debouncing listener drops clicks that arrive too close together before forwarding to the
    // holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.longClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemImage = null;
    target.mItemChecked = null;
    target.connectingItem = null;
    target.mSsid = null;
    target.mWifiItem = null;

    mWifiItemView.setOnClickListener(null);
    mWifiItemView.setOnLongClickListener(null);
    mWifiItemView = null;

    this.target = null;
  }
}
