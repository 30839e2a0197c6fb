/*
 * Binds TransactionRecordActivity's navigation bar and no-data text, and routes clicks on the
 * filter view to the activity's onClick. The constructor looks up each required view by ID. unbind
 * nulls the fields, detaches the click listener, and throws if called twice.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;

public class TransactionRecordActivity_ViewBinding<T extends TransactionRecordActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the listener from the same view after it clears the activity's
   * fields.
   */
  private View bFilterView;

  public TransactionRecordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.transaction_nav_bar, "field 'mNavBar'", NavigationBar.class);
    target.tvNoDataFound = Utils.findRequiredViewAsType(source, R.id.tvNoDataFound, "field 'tvNoDataFound'", TextView.class);

    View view = Utils.findRequiredView(source, R.id.bFilter, "method 'onClick'");
    bFilterView = view;
    // Butter Knife's debouncing listener drops further clicks until the main thread posts back, so
    // a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNavBar = null;
    target.tvNoDataFound = null;

    // The listener holds the target, so it is cleared from the view before the reference is
    // dropped.
    bFilterView.setOnClickListener(null);
    bFilterView = null;

    this.target = null;
  }
}
