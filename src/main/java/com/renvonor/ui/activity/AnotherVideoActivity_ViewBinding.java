/*
 * Butter Knife view binder for AnotherVideoActivity. The constructor finds four views by id under
 * the source view and writes them into the activity's package-visible fields. unbind nulls those
 * fields and releases the target, so a second unbind throws.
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

public class AnotherVideoActivity_ViewBinding<T extends AnotherVideoActivity> implements Unbinder {
  protected T target;

  public AnotherVideoActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if an id is missing or has a different view type; the field
    // description names the field in that error.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.room_list_lv, "field 'mListView'", ListView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.room_list_ldv, "field 'mLoadingView'", LoadingView.class);
    target.mSwipeRefLayout = Utils.findRequiredViewAsType(source, R.id.room_list_swipe, "field 'mSwipeRefLayout'", SwipeRefreshLayout.class);
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.room_list_nav_bar, "field 'navigationBar'", NavigationBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.mLoadingView = null;
    target.mSwipeRefLayout = null;
    target.navigationBar = null;

    // Dropping the target is what makes a repeat unbind hit the check above.
    this.target = null;
  }
}
