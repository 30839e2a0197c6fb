/*
 * Binds the three view fields of DirectMessageFragment from an inflated layout and clears them
 * again on unbind.
 */
package com.renvonor.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;

public class DirectMessageFragment_ViewBinding<T extends DirectMessageFragment> implements Unbinder {
  protected T target;

  /**
   * findRequiredViewAsType throws if an id is missing from the layout or its view has another
   * type, naming the field in the message.
   */
  public DirectMessageFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.transaction_nav_bar, "field 'mNavBar'", NavigationBar.class);
    target.tvNoDataFound = Utils.findRequiredViewAsType(source, R.id.tvNoDataFound, "field 'tvNoDataFound'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.mLoadingView, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because target is nulled by the first unbind, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNavBar = null;
    target.tvNoDataFound = null;
    target.mLoadingView = null;

    this.target = null;
  }
}
