/*
 * Binds StoreFragment's navigation bar and store container from its inflated layout and clears
 * them on unbind; a second unbind throws because the target is already null.
 */
package com.renvonor.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;

public class StoreFragment_ViewBinding<T extends StoreFragment> implements Unbinder {
  protected T target;

  public StoreFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type.
    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.store_nav_bar, "field 'mNavBar'", NavigationBar.class);
    target.storeContainer = Utils.findRequiredViewAsType(source, R.id.store_container, "field 'storeContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNavBar = null;
    target.storeContainer = null;

    this.target = null;
  }
}
