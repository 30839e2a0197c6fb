/*
 * Fills MainActivity's mLoadingView from the inflated view tree when constructed and clears it in
 * unbind, which may run only once per binder.
 */
package com.renvonor.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;

/**
 * Binds MainActivity's loading view, which covers the home tab until the config has loaded.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a LoadingView, so a layout change fails at
    // bind time.
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    // Copying target to a local lets the null check and the field clear use one value; after
    // unbind, target is null and a second call throws.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLoadingView = null;

    this.target = null;
  }
}
