/*
 * Binds the four view fields of FollowedFragment from an inflated layout and clears them again on
 * unbind.
 */
package com.renvonor.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.view.CustomLinearLayout;
import com.renvonor.ui.widget.LoadingView;

public class FollowedFragment_ViewBinding<T extends FollowedFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if its id is missing or its view has another type, so the layout must
   * contain all four; the quoted field name appears in that error message.
   */
  public FollowedFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.roomListLayout = Utils.findRequiredViewAsType(source, R.id.room_list_layout, "field 'roomListLayout'", CustomLinearLayout.class);
    target.mFollowedLv = Utils.findRequiredViewAsType(source, R.id.room_list_lv, "field 'mFollowedLv'", ListView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.room_list_ldv, "field 'mLoadingView'", LoadingView.class);
    target.mSwipeRefLayout = Utils.findRequiredViewAsType(source, R.id.room_list_swipe, "field 'mSwipeRefLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null after the first unbind, so calling it again throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.roomListLayout = null;
    target.mFollowedLv = null;
    target.mLoadingView = null;
    target.mSwipeRefLayout = null;

    this.target = null;
  }
}
