/*
 * Binds the three annotated view fields of DirectMessageActivity from a root view and clears them
 * again. The constructor looks up each id with findRequiredViewAsType, which fails if a view is
 * missing or of another type. unbind nulls those fields and the stored target, so a second call
 * throws IllegalStateException.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;

public class DirectMessageActivity_ViewBinding<T extends DirectMessageActivity> implements Unbinder {
  protected T target;

  public DirectMessageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.transaction_nav_bar, "field 'mNavBar'", NavigationBar.class);
    target.tvNoDataFound = Utils.findRequiredViewAsType(source, R.id.tvNoDataFound, "field 'tvNoDataFound'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.mLoadingView, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNavBar = null;
    target.tvNoDataFound = null;
    target.mLoadingView = null;

    this.target = null;
  }
}
