/*
 * Binds a ChangePasswordActivity's navigation bar and three password fields from the layout. Taps
 * on change_pwd_submit go to clickConfirm through a debouncing listener. unbind clears these
 * fields and the listener, and a second unbind throws because target is already null.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;

public class ChangePasswordActivity_ViewBinding<T extends ChangePasswordActivity> implements Unbinder {
  protected T target;

  private View submitView;

  public ChangePasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mNav = Utils.findRequiredViewAsType(source, R.id.change_pwd_nav, "field 'mNav'", NavigationBar.class);
    target.oldPwdEt = Utils.findRequiredViewAsType(source, R.id.change_pwd_old, "field 'oldPwdEt'", EditText.class);
    target.newPwdEt = Utils.findRequiredViewAsType(source, R.id.change_pwd_new, "field 'newPwdEt'", EditText.class);
    target.confirmPwdEt = Utils.findRequiredViewAsType(source, R.id.change_pwd_confirm, "field 'confirmPwdEt'", EditText.class);
    // Kept in a field only so unbind can remove its listener later.
    view = Utils.findRequiredView(source, R.id.change_pwd_submit, "method 'clickConfirm'");
    submitView = view;
    // Debouncing drops a second click that arrives before the first has been handled, so one quick
    // double tap does not start two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickConfirm(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNav = null;
    target.oldPwdEt = null;
    target.newPwdEt = null;
    target.confirmPwdEt = null;

    submitView.setOnClickListener(null);
    submitView = null;

    this.target = null;
  }
}
