/*
 * Connects CashoutMethodActivity's fields to views found by id in the source view and routes
 * clicks from four views to its clickRecharge method. Each required lookup throws when its view is
 * missing. unbind nulls those fields and removes the listeners, after which the binding cannot be
 * used again.
 */
package com.renvonor.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.PrefixedEditText;

public class CashoutMethodActivity_ViewBinding<T extends CashoutMethodActivity> implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  protected T target;

  /**
   * The four clickable views are kept so unbind can remove their listeners.
   */
  private View view2131821125;

  private View view2131821123;

  private View view2131821003;

  private View view2131820754;

  public CashoutMethodActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Lookups that give a type also check the view's type against the given class, while the three
    // plain View fields below are only looked up by id.
    target.etPrefix = Utils.findRequiredViewAsType(source, R.id.etPrefix, "field 'etPrefix'", EditText.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.selctedCoinAmount = Utils.findRequiredViewAsType(source, R.id.selctedCoinAmount, "field 'selctedCoinAmount'", TextView.class);
    target.cashOutMethodTV = Utils.findRequiredViewAsType(source, R.id.cashOutMethodTV, "field 'cashOutMethodTV'", TextView.class);
    target.cashOutBankAccountMethod = Utils.findRequiredView(source, R.id.cashOutbankAccountMethod, "field 'cashOutBankAccountMethod'");
    target.cashOutMPesaMethod = Utils.findRequiredView(source, R.id.cashOutMPesaMethod, "field 'cashOutMPesaMethod'");
    target.layoutMethodsOption = Utils.findRequiredView(source, R.id.layoutMethodsOption, "field 'layoutMethodsOption'");
    target.phone_no_et = Utils.findRequiredViewAsType(source, R.id.phone_no_et, "field 'phone_no_et'", PrefixedEditText.class);
    target.availableCoins = Utils.findRequiredViewAsType(source, R.id.availableCoins, "field 'availableCoins'", TextView.class);
    target.mPesa_Name_et = Utils.findRequiredViewAsType(source, R.id.mPesa_Name_et, "field 'mPesa_Name_et'", EditText.class);
    target.bankAccount_EmailET = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'bankAccount_EmailET'", EditText.class);
    target.bankNameEt = Utils.findRequiredViewAsType(source, R.id.bankNameEt, "field 'bankNameEt'", EditText.class);
    target.BankNoET = Utils.findRequiredViewAsType(source, R.id.bankNoET, "field 'BankNoET'", EditText.class);
    // Each listener passes the clicked view itself, so clickRecharge can switch on its id;
    // DebouncingOnClickListener ignores clicks that come in too close together.
    view = Utils.findRequiredView(source, R.id.bankAccount, "method 'clickRecharge'");
    view2131821125 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mPesa, "method 'clickRecharge'");
    view2131821123 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cash_out_mpesa_click, "method 'clickRecharge'");
    view2131821003 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cash_out_bankAccount_click, "method 'clickRecharge'");
    view2131820754 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws here instead of failing on the null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etPrefix = null;
    target.toolbar = null;
    target.selctedCoinAmount = null;
    target.cashOutMethodTV = null;
    target.cashOutBankAccountMethod = null;
    target.cashOutMPesaMethod = null;
    target.layoutMethodsOption = null;
    target.phone_no_et = null;
    target.availableCoins = null;
    target.mPesa_Name_et = null;
    target.bankAccount_EmailET = null;
    target.bankNameEt = null;
    target.BankNoET = null;

    // Removing the listeners stops these views from holding a reference back to the activity.
    view2131821125.setOnClickListener(null);
    view2131821125 = null;
    view2131821123.setOnClickListener(null);
    view2131821123 = null;
    view2131821003.setOnClickListener(null);
    view2131821003 = null;
    view2131820754.setOnClickListener(null);
    view2131820754 = null;

    // Cleared last, so a failure above leaves the binding in place and unbind can be tried again.
    this.target = null;
  }
}
