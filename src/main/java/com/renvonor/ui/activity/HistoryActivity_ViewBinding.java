/*
 * Fills HistoryActivity's four view fields from the source view by id, and unbind sets them and
 * the target to null.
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

public class HistoryActivity_ViewBinding<T extends HistoryActivity> implements Unbinder {
  protected T target;

  public HistoryActivity_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is missing or has another type, naming
    // the field in the message.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.room_list_lv, "field 'mListView'", ListView.class);
    target.mSwipeRefLayout = Utils.findRequiredViewAsType(source, R.id.room_list_swipe, "field 'mSwipeRefLayout'", SwipeRefreshLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.room_list_ldv, "field 'mLoadingView'", LoadingView.class);
    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.room_list_nav_bar, "field 'mNavBar'", NavigationBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.mSwipeRefLayout = null;
    target.mLoadingView = null;
    target.mNavBar = null;

    this.target = null;
  }
}
