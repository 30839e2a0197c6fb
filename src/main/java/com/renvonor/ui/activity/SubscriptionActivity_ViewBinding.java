/*
 * Connects SubscriptionActivity's four view fields to views of the inflated layout and later
 * clears them. The constructor looks up each view by ID with Butter Knife's required-view lookup,
 * which fails and names the field when the view is missing or of another type. unbind nulls the
 * same fields and can succeed only once.
 */
package com.renvonor.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;

public class SubscriptionActivity_ViewBinding<T extends SubscriptionActivity> implements Unbinder {
  protected T target;

  public SubscriptionActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.room_list_nav_bar, "field 'mNavBar'", NavigationBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.room_list_lv, "field 'mListView'", ListView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.room_list_ldv, "field 'mLoadingView'", LoadingView.class);
    target.mSwipeRefLayout = Utils.findRequiredViewAsType(source, R.id.room_list_swipe, "field 'mSwipeRefLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNavBar = null;
    target.mListView = null;
    target.mLoadingView = null;
    target.mSwipeRefLayout = null;

    this.target = null;
  }
}
