/*
 * Wires a RechargeActivity to its inflated layout using ButterKnife. The constructor looks up each
 * required view under the given source, casts it to the field's type and stores it on the target.
 * Every clickable view also gets a debouncing click listener that forwards to
 * target.clickRecharge. unbind reverses that work: it clears the target's view fields, detaches
 * each listener and drops its own references. The constructor must run before unbind, and unbind
 * may run only once, because a second call finds target already null and throws.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;

public class RechargeActivity_ViewBinding<T extends RechargeActivity> implements Unbinder {
  /**
   * The activity whose fields are filled. It stays set until unbind, which uses a null value here
   * to detect a repeated call.
   */
  protected T target;

  /**
   * Each View field below keeps a view that was given a click listener, so unbind can remove the
   * listener later. The target's own fields are nulled first, so these fields are then the only
   * remaining handles on those views.
   */
  private View view2131821307;

  private View view2131821319;

  private View view2131821306;

  private View view2131821308;

  private View view2131821314;

  private View view2131821313;

  private View view2131821315;

  private View view2131821316;

  private View view2131821317;

  private View view2131821318;

  private View view2131821321;

  /**
   * target is final so the anonymous listeners can capture it. Each lookup throws
   * IllegalStateException, naming the field or method from its description string, when the view
   * is absent or of the wrong type. A layout missing any of these views therefore fails here
   * rather than later with a NullPointerException.
   */
  public RechargeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.bFaq = Utils.findRequiredViewAsType(source, R.id.bFaq, "field 'bFaq'", ImageView.class);
    target.accountName = Utils.findRequiredViewAsType(source, R.id.tvAccountName, "field 'accountName'", TextView.class);
    target.tvCurrency = Utils.findRequiredViewAsType(source, R.id.tvCurrency, "field 'tvCurrency'", TextView.class);
    target.accountBalance = Utils.findRequiredViewAsType(source, R.id.tvAccountBalance, "field 'accountBalance'", TextView.class);
    target.accountId = Utils.findRequiredViewAsType(source, R.id.tvId, "field 'accountId'", TextView.class);
    // A view that needs both a field and a click handler is found once with findRequiredView and
    // then cast separately. The same View object is stored in the field, kept for unbind and given
    // the listener.
    view = Utils.findRequiredView(source, R.id.recharge_mpesa, "field 'recharge_mpesa' and method 'clickRecharge'");
    target.recharge_mpesa = Utils.castView(view, R.id.recharge_mpesa, "field 'recharge_mpesa'", FrameLayout.class);
    view2131821307 = view;
    // DebouncingOnClickListener drops further clicks that arrive before its pending re-enable runs
    // on the main thread, so a fast double tap calls clickRecharge once. p0 is the clicked view,
    // passed on unchanged, so one handler serves every option.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    // The amount field is an EditText, yet it also forwards taps to clickRecharge, on top of
    // holding typed input.
    view = Utils.findRequiredView(source, R.id.recharge_money_edt, "field 'mMoneyEdt' and method 'clickRecharge'");
    target.mMoneyEdt = Utils.castView(view, R.id.recharge_money_edt, "field 'mMoneyEdt'", EditText.class);
    view2131821319 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.etPhoneNumber, "field 'etPhoneNumber'", EditText.class);
    target.mMoneyAlertLlay = Utils.findRequiredViewAsType(source, R.id.recharge_money_edt_alert, "field 'mMoneyAlertLlay'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.recharge_easypaisa, "field 'easyPaisaFlay' and method 'clickRecharge'");
    target.easyPaisaFlay = Utils.castView(view, R.id.recharge_easypaisa, "field 'easyPaisaFlay'", FrameLayout.class);
    view2131821306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.recharge_paypal, "field 'paypalFlay' and method 'clickRecharge'");
    target.paypalFlay = Utils.castView(view, R.id.recharge_paypal, "field 'paypalFlay'", FrameLayout.class);
    view2131821308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    target.moneyAmountTip = Utils.findRequiredViewAsType(source, R.id.recharge_money_amount, "field 'moneyAmountTip'", TextView.class);
    // The six preset amount labels all route to the same clickRecharge handler as the payment
    // options above.
    view = Utils.findRequiredView(source, R.id.tv_recharge_seventy_five, "field 'tvSeventyFive' and method 'clickRecharge'");
    target.tvSeventyFive = Utils.castView(view, R.id.tv_recharge_seventy_five, "field 'tvSeventyFive'", TextView.class);
    view2131821314 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recharge_fifty, "field 'tvFifty' and method 'clickRecharge'");
    target.tvFifty = Utils.castView(view, R.id.tv_recharge_fifty, "field 'tvFifty'", TextView.class);
    view2131821313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recharge_hundred, "field 'tvHundred' and method 'clickRecharge'");
    target.tvHundred = Utils.castView(view, R.id.tv_recharge_hundred, "field 'tvHundred'", TextView.class);
    view2131821315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recharge_three_hundred, "field 'tvThreeHundred' and method 'clickRecharge'");
    target.tvThreeHundred = Utils.castView(view, R.id.tv_recharge_three_hundred, "field 'tvThreeHundred'", TextView.class);
    view2131821316 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recharge_five_hundred, "field 'tvFiveHundred' and method 'clickRecharge'");
    target.tvFiveHundred = Utils.castView(view, R.id.tv_recharge_five_hundred, "field 'tvFiveHundred'", TextView.class);
    view2131821317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recharge_thousand, "field 'tvThousand' and method 'clickRecharge'");
    target.tvThousand = Utils.castView(view, R.id.tv_recharge_thousand, "field 'tvThousand'", TextView.class);
    view2131821318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
    target.layoutPhoneNo = Utils.findRequiredViewAsType(source, R.id.layoutPhoneNo, "field 'layoutPhoneNo'", LinearLayout.class);
    target.mNbar = Utils.findRequiredViewAsType(source, R.id.recharge_nav_bar, "field 'mNbar'", NavigationBar.class);
    // The confirm view gets only a click handler and has no field on the target, so unbind only
    // has to clear its listener.
    view = Utils.findRequiredView(source, R.id.recharge_confirm, "method 'clickRecharge'");
    view2131821321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRecharge(p0);
      }
    });
  }

  /**
   * Clears bindings in two passes. First it nulls the target's view fields, so the activity no
   * longer holds views. Then it clears each stored listener view, because each listener captures
   * target and would otherwise keep the activity reachable from the view tree.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind. After the first call target is null, so a repeated call
    // throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bFaq = null;
    target.accountName = null;
    target.tvCurrency = null;
    target.accountBalance = null;
    target.accountId = null;
    target.recharge_mpesa = null;
    target.mMoneyEdt = null;
    target.etPhoneNumber = null;
    target.mMoneyAlertLlay = null;
    target.easyPaisaFlay = null;
    target.paypalFlay = null;
    target.moneyAmountTip = null;
    target.tvSeventyFive = null;
    target.tvFifty = null;
    target.tvHundred = null;
    target.tvThreeHundred = null;
    target.tvFiveHundred = null;
    target.tvThousand = null;
    target.layoutPhoneNo = null;
    target.mNbar = null;

    // Listeners are removed before the references are dropped. Reversing the order would lose the
    // only handle on views such as the confirm view.
    view2131821307.setOnClickListener(null);
    view2131821307 = null;
    view2131821319.setOnClickListener(null);
    view2131821319 = null;
    view2131821306.setOnClickListener(null);
    view2131821306 = null;
    view2131821308.setOnClickListener(null);
    view2131821308 = null;
    view2131821314.setOnClickListener(null);
    view2131821314 = null;
    view2131821313.setOnClickListener(null);
    view2131821313 = null;
    view2131821315.setOnClickListener(null);
    view2131821315 = null;
    view2131821316.setOnClickListener(null);
    view2131821316 = null;
    view2131821317.setOnClickListener(null);
    view2131821317 = null;
    view2131821318.setOnClickListener(null);
    view2131821318 = null;
    view2131821321.setOnClickListener(null);
    view2131821321 = null;

    // Clearing target last marks this binding as spent for the guard at the top.
    this.target = null;
  }
}
