/*
 * Links the fragment's @BindView fields to views in the inflated layout and clears them again. The
 * constructor finds each id under source and throws with a message naming the field when it is
 * missing or of the wrong type; unbind sets the same six fields to null.
 */
package com.renvonor.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.view.CustomLinearLayout;
import com.renvonor.ui.widget.LoadingView;

public class VideoFragment_ViewBinding<T extends VideoFragment> implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  protected T target;

  public VideoFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.homeHotLayout = Utils.findRequiredViewAsType(source, R.id.home_hot_layout, "field 'homeHotLayout'", CustomLinearLayout.class);
    target.mSwipeRefLayout = Utils.findRequiredViewAsType(source, R.id.room_swiperl, "field 'mSwipeRefLayout'", SwipeRefreshLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.room_list_ldv, "field 'mLoadingView'", LoadingView.class);
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
    target.horizontal_recycler_view = Utils.findRequiredViewAsType(source, R.id.horizontal_recycler_view, "field 'horizontal_recycler_view'", RecyclerView.class);
    target.mostpopularYL = Utils.findRequiredViewAsType(source, R.id.mostpopularYL, "field 'mostpopularYL'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.homeHotLayout = null;
    target.mSwipeRefLayout = null;
    target.mLoadingView = null;
    target.mListView = null;
    target.horizontal_recycler_view = null;
    target.mostpopularYL = null;

    this.target = null;
  }
}
