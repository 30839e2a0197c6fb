/*
 * Binds LoginActivity's five view fields by id from the inflated layout and clears them again. The
 * constructor uses findRequiredViewAsType, which fails with the quoted field description when a
 * view is missing or has another type. unbind sets every field to null and can run only once per
 * binding.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.accountEdt = Utils.findRequiredViewAsType(source, R.id.login_account, "field 'accountEdt'", EditText.class);
    target.passwordEdt = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'passwordEdt'", EditText.class);
    target.forgotpass = Utils.findRequiredViewAsType(source, R.id.forgot_password, "field 'forgotpass'", TextView.class);
    target.bShowPass = Utils.findRequiredViewAsType(source, R.id.bShowPass, "field 'bShowPass'", FrameLayout.class);
    target.bHidePass = Utils.findRequiredViewAsType(source, R.id.bHidePass, "field 'bHidePass'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.accountEdt = null;
    target.passwordEdt = null;
    target.forgotpass = null;
    target.bShowPass = null;
    target.bHidePass = null;

    // Dropping the target marks this binding as cleared.
    this.target = null;
  }
}
