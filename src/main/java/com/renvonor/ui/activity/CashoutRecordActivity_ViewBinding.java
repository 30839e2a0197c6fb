/*
 * Connects a CashoutRecordActivity to its layout. The constructor fills three bound fields and
 * routes bFilter clicks to onClick, and unbind undoes both. A second unbind finds target null and
 * throws.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;

public class CashoutRecordActivity_ViewBinding<T extends CashoutRecordActivity> implements Unbinder {
  protected T target;

  private View bFilterView;

  public CashoutRecordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws an exception naming the field if the id is missing or the view
    // has another type, so a layout change shows up here.
    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.transaction_nav_bar, "field 'mNavBar'", NavigationBar.class);
    target.tvNoDataFound = Utils.findRequiredViewAsType(source, R.id.tvNoDataFound, "field 'tvNoDataFound'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.mLoadingView, "field 'mLoadingView'", LoadingView.class);
    view = Utils.findRequiredView(source, R.id.bFilter, "method 'onClick'");
    bFilterView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap opens one picker.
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
    target.mLoadingView = null;

    // The listener is removed before the reference is dropped, so the view no longer keeps a path
    // back to the activity.
    bFilterView.setOnClickListener(null);
    bFilterView = null;

    this.target = null;
  }
}
