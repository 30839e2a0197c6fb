/*
 * Connects SearchUserActivity's four view fields to its layout. The constructor finds each view by
 * id in source and fails at once if one is missing or has the wrong type. unbind nulls those
 * fields and forgets the target.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;

public class SearchUserActivity_ViewBinding<T extends SearchUserActivity> implements Unbinder {
  protected T target;

  public SearchUserActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSearchLv = Utils.findRequiredViewAsType(source, R.id.search_lv, "field 'mSearchLv'", ListView.class);
    target.mHistoryLv = Utils.findRequiredViewAsType(source, R.id.search_history_lv, "field 'mHistoryLv'", ListView.class);
    target.mSearchEdt = Utils.findRequiredViewAsType(source, R.id.search_edt, "field 'mSearchEdt'", EditText.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.search_ldv, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSearchLv = null;
    target.mHistoryLv = null;
    target.mSearchEdt = null;
    target.mLoadingView = null;

    this.target = null;
  }
}
