/*
 * Assigns TaskActivity's list, navigation bar and loading view from the inflated layout by ID, and
 * fails with the field name when a view is missing or has another type. unbind nulls those three
 * fields and the target, and throws if called a second time.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;

public class TaskActivity_ViewBinding<T extends TaskActivity> implements Unbinder {
  /**
   * Held until unbind, which treats a null here as the sign that the bindings were already
   * cleared.
   */
  protected T target;

  public TaskActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTaskLv = Utils.findRequiredViewAsType(source, R.id.ty_me_task_lv, "field 'mTaskLv'", ListView.class);
    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.task_nav_bar, "field 'mNavBar'", NavigationBar.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.task_list_ldv, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTaskLv = null;
    target.mNavBar = null;
    target.mLoadingView = null;

    this.target = null;
  }
}
