/*
 * Fills SignUpActivity's view fields from the layout by id and sends sign-up button clicks to its
 * onClick; unbind undoes both and may run only once.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class SignUpActivity_ViewBinding<T extends SignUpActivity> implements Unbinder {
  protected T target;

  private View view2131821726;

  public SignUpActivity_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    target.accountEdt = Utils.findRequiredViewAsType(source, R.id.regist_account, "field 'accountEdt'", EditText.class);
    target.passwordEdt = Utils.findRequiredViewAsType(source, R.id.regist_password, "field 'passwordEdt'", EditText.class);
    target.emailEdt = Utils.findRequiredViewAsType(source, R.id.regist_email, "field 'emailEdt'", EditText.class);
    target.bShowPass = Utils.findRequiredViewAsType(source, R.id.bShowPass, "field 'bShowPass'", FrameLayout.class);
    target.bHidePass = Utils.findRequiredViewAsType(source, R.id.bHidePass, "field 'bHidePass'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.sign_up_btn, "method 'onClick'");
    view2131821726 = view;
    // The debouncing listener drops taps that arrive in quick succession, so a double tap does not
    // send two register calls.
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
    // A second unbind throws, because target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.accountEdt = null;
    target.passwordEdt = null;
    target.emailEdt = null;
    target.bShowPass = null;
    target.bHidePass = null;

    // Clearing the listener stops the button from referring to the activity after unbind.
    view2131821726.setOnClickListener(null);
    view2131821726 = null;

    this.target = null;
  }
}
