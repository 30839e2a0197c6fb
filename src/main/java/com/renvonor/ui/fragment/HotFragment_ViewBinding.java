/*
 * Assigns HotFragment's annotated fields from the inflated layout and resources, and clears the
 * view fields again on unbind.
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

public class HotFragment_ViewBinding<T extends HotFragment> implements Unbinder {
  protected T target;

  public HotFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or of another type, naming the field in the message.
    target.homeHotLayout = Utils.findRequiredViewAsType(source, R.id.home_hot_layout, "field 'homeHotLayout'", CustomLinearLayout.class);
    target.mSwipeRefLayout = Utils.findRequiredViewAsType(source, R.id.room_swiperl, "field 'mSwipeRefLayout'", SwipeRefreshLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.room_list_ldv, "field 'mLoadingView'", LoadingView.class);
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
    // Read once as a whole pixel size; unbind leaves this value in place.
    target.sliderHeight = source.getResources().getDimensionPixelSize(R.dimen.slider_height);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.homeHotLayout = null;
    target.mSwipeRefLayout = null;
    target.mLoadingView = null;
    target.mListView = null;

    this.target = null;
  }
}
