/*
 * Fills ReportActivity's two EditText fields from the inflated layout and clears them on unbind.
 * It attaches no click listeners, so cancel and clickFeedback are not connected here. A second
 * unbind throws because target is already null.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class ReportActivity_ViewBinding<T extends ReportActivity> implements Unbinder {
  protected T target;

  public ReportActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mContentEdt = Utils.findRequiredViewAsType(source, R.id.feedback_edittext, "field 'mContentEdt'", EditText.class);
    target.mContactEdt = Utils.findRequiredViewAsType(source, R.id.feedback_contact_edittext, "field 'mContactEdt'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContentEdt = null;
    target.mContactEdt = null;

    this.target = null;
  }
}
