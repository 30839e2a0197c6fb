/*
 * Binds RecommendFragment's three view fields from its inflated layout and clears them on unbind.
 * The constructor looks each id up in the source view and casts it to the field's type; unbind
 * nulls the fields and the target, so a second unbind throws.
 */
package com.renvonor.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.view.CustomLinearLayout;
import com.renvonor.ui.widget.LoadingView;

public class RecommendFragment_ViewBinding<T extends RecommendFragment> implements Unbinder {
  protected T target;

  public RecommendFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the source view or has another type,
    // so binding fails at once for such a layout.
    target.roomListLayout = Utils.findRequiredViewAsType(source, R.id.home_hot_layout, "field 'roomListLayout'", CustomLinearLayout.class);
    target.mSwipeRefLayout = Utils.findRequiredViewAsType(source, R.id.room_swiperl, "field 'mSwipeRefLayout'", SwipeRefreshLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.room_list_ldv, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.roomListLayout = null;
    target.mSwipeRefLayout = null;
    target.mLoadingView = null;

    this.target = null;
  }
}
