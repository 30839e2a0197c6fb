/*
 * Looks up HistoryFragment's bDetails view as a FrameLayout under the inflated view and throws
 * when it is missing or of another type; unbind clears it and may be called only once.
 */
package com.renvonor.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

/**
 * Binds HistoryFragment's details button from its inflated view.
 */
public class HistoryFragment_ViewBinding<T extends HistoryFragment> implements Unbinder {
  protected T target;

  public HistoryFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.bDetails = Utils.findRequiredViewAsType(source, R.id.bDetails, "field 'bDetails'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bDetails = null;

    this.target = null;
  }
}
