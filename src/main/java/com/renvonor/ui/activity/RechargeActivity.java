/*
 * Lets a logged-in user top up their balance by picking a pay type, choosing a preset amount or
 * typing one, then confirming. onCreate loads currency rates, shows account details, registers a
 * receiver that closes the screen on a pay-success broadcast, and simulates a click on the
 * recharge_mpesa option so pay type 4 starts selected; onResume repeats that click. One
 * ButterKnife handler switches pay type, relabels the six preset buttons and tracks the chosen
 * label in mPaymentAmount. On confirm it validates the amount, then either opens
 * WebPayViewActivity for type 2 or calls the payment API for type 4, with results returning
 * through onActivityResult or the RxJava subscriber.
 */
package com.renvonor.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bugtags.library.Bugtags;
import com.galmeto.priralix.R;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RechargeActivity extends BaseActivity {

    // 2: PayPal, 3: Easypaisa, 4: M-Pesa
    private int mPayType = 2;
    /**
     * Prepended to the nine characters typed in etPhoneNumber to form the msisdn sent by
     * mpesaConfirm; "254" plus "712345678" gives a twelve-character string.
     */
    String kenyaCode = "254";

    /**
     * Default used when the config map lacks a "USD" entry; a configured rate is truncated by
     * intValue, so 4999.7 becomes 4999. Only shown in the amount tip label.
     */
    private int usdRate = 5000;
    /**
     * Same rule for the "KES" entry; only shown in the tip label for pay type 4.
     */
    private int kesRate = 50;

    /**
     * Released in onDestroy, after which the bound views must not be used.
     */
    private Unbinder unbinder;
    @BindView(R.id.recharge_nav_bar)
    NavigationBar mNbar;
    @BindView(R.id.recharge_easypaisa)
    FrameLayout easyPaisaFlay;
    @BindView(R.id.recharge_paypal)
    FrameLayout paypalFlay;
    @BindView(R.id.recharge_mpesa)
    FrameLayout recharge_mpesa;
    @BindView(R.id.recharge_money_edt_alert)
    LinearLayout mMoneyAlertLlay;
    @BindView(R.id.recharge_money_edt)
    EditText mMoneyEdt;
    @BindView(R.id.tv_recharge_seventy_five)
    TextView tvSeventyFive;
    @BindView(R.id.tv_recharge_fifty)
    TextView tvFifty;
    @BindView(R.id.tv_recharge_hundred)
    TextView tvHundred;
    @BindView(R.id.tv_recharge_three_hundred)
    TextView tvThreeHundred;
    @BindView(R.id.tv_recharge_five_hundred)
    TextView tvFiveHundred;
    @BindView(R.id.tv_recharge_thousand)
    TextView tvThousand;
    @BindView(R.id.tvCurrency)
    TextView tvCurrency;
    @BindView(R.id.tvAccountName)
    TextView accountName;
    @BindView(R.id.tvAccountBalance)
    TextView accountBalance;
    @BindView(R.id.tvId)
    TextView accountId;
    @BindView(R.id.bFaq)
    ImageView bFaq;
    @BindView(R.id.etPhoneNumber)
    EditText etPhoneNumber;
    @BindView(R.id.layoutPhoneNo)
    LinearLayout layoutPhoneNo;
    @BindView(R.id.recharge_money_amount)
    TextView moneyAmountTip;

    /**
     * Label text of the highlighted preset, such as "75Ksh", or empty when none is highlighted;
     * confirm pulls its first digit run when the edit box is empty.
     */
    private String mPaymentAmount;
    /**
     * Kept as a field rather than a local so onActivityResult can still read it after the payment
     * page returns.
     */
    private int amount;

    /**
     * onCreate also sets this same layout directly with setContentView.
     */
    @Override protected int getLayoutResId() {
        return R.layout.new_ty_recharge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_ty_recharge);
        // Binding must follow setContentView so the annotated ids resolve to views in this layout.
        unbinder = ButterKnife.bind(this);

        // The map may be null, and each key is checked on its own, so a missing entry keeps that
        // rate's default.
        Map<String, Double> rates = SystemConfig.getConfigs(this).getCurrencyRate();
        if(rates != null){
            if(rates.get("USD") != null){
                usdRate = rates.get("USD").intValue();
            }

            if(rates.get("KES") != null) {
                kesRate = rates.get("KES").intValue();
            }
        }

        // Replaced almost at once, because the simulated click at the end of onCreate rewrites the
        // tip for pay type 4.
        moneyAmountTip.setText("(1 USD = " + usdRate + "):");

        // clear() below resets this to an empty string before any user action.
        mPaymentAmount = tvSeventyFive.getText().toString();

        mNbar.titleTv.setText(getString(R.string.top_up));
        mNbar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNbar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });


        // Opens MpesaActivity with no extras; this button is hidden and made unclickable when type
        // 2 is chosen.
        bFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RechargeActivity.this, MpesaActivity.class);
                startActivity(i);
            }
        });

        clear();

        IntentFilter filter = new IntentFilter();
        filter.addAction(PAYSUCCESS_ACTION);
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; older versions use the two-argument form. onDestroy unregisters it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        UserInfo userInfo = SPUtil.getUserLoginInfo(this);
        accountName.setText(userInfo.getAccount());
        // Appending "" turns the numeric balance and id into strings for setText.
        accountBalance.setText(userInfo.getMoney() + "");
        accountId.setText(userInfo.getId() + "");

        // Typing a custom amount removes any preset highlight and empties mPaymentAmount; confirm
        // reads the typed text first anyway.
        mMoneyEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                clear();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // performClick runs the ButterKnife listener, so clickRecharge selects type 4 here; with
        // no stored user it opens LoginActivity instead.
        recharge_mpesa.performClick();
    }

    /**
     * Resets all six preset buttons to the outlined style and forgets the selection.
     */
    private void clear() {
        tvSeventyFive.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tvFifty.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tvHundred.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tvThreeHundred.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tvFiveHundred.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tvThousand.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        tvSeventyFive.setBackgroundResource(R.drawable.rounded_button);
        tvFifty.setBackgroundResource(R.drawable.rounded_button);
        tvHundred.setBackgroundResource(R.drawable.rounded_button);
        tvThreeHundred.setBackgroundResource(R.drawable.rounded_button);
        tvFiveHundred.setBackgroundResource(R.drawable.rounded_button);
        tvThousand.setBackgroundResource(R.drawable.rounded_button);
        mPaymentAmount = "";
    }

    private void clearAndChoose(TextView textView) {
        // Clearing the text fires the watcher, which calls clear(); the highlight and
        // mPaymentAmount are set only afterward, so the new choice is not wiped.
        mMoneyEdt.getText().clear();
        clear();
        textView.setBackgroundResource(R.drawable.rounded_button_fill);
        textView.setTextColor(Color.WHITE);
        mPaymentAmount = textView.getText().toString();
    }

    /**
     * Every branch first needs a stored user; without one, LoginActivity opens and nothing on this
     * screen changes.
     */
    @OnClick({R.id.recharge_easypaisa, R.id.recharge_paypal, R.id.recharge_mpesa, R.id.tv_recharge_fifty,
            R.id.tv_recharge_hundred, R.id.tv_recharge_three_hundred, R.id.tv_recharge_five_hundred,
            R.id.tv_recharge_thousand, R.id.recharge_money_edt, R.id.tv_recharge_seventy_five, R.id.recharge_confirm})
    public void clickRecharge(View v) {

        UserInfo userInfo = SPUtil.getUserLoginInfo(this);
        if (userInfo == null) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            return;
        }

        switch (v.getId()) {
            // Type 3 relabels the presets in rupees; layoutPhoneNo and bFaq keep their previous
            // visibility. If the config map has no "PKR" key, String.valueOf prints "null" in the
            // tip.
            case R.id.recharge_easypaisa:
                easyPaisaFlay.setBackgroundResource(R.drawable.rounded_button);
                paypalFlay.setBackgroundColor(Color.TRANSPARENT);

                mPayType = 3;
                mMoneyEdt.setVisibility(View.VISIBLE);
                mMoneyAlertLlay.setVisibility(View.VISIBLE);
                moneyAmountTip.setText("(1 PKR = " + String.valueOf(SystemConfig.getConfigs(this).getCurrencyRate().get("PKR")) + "):");
                mMoneyEdt.setHint("Other Amount");
                tvSeventyFive.setText("10Rs.");
                tvFifty.setText("50Rs.");
                tvHundred.setText("100Rs.");
                tvThreeHundred.setText("300Rs.");
                tvFiveHundred.setText("500Rs.");
                tvThousand.setText("1000Rs.");

                break;
            // Type 4 shows the phone input and FAQ button. Unlike type 2 it selects no preset, so
            // mPaymentAmount and any highlight stay as they were.
            case R.id.recharge_mpesa:
                layoutPhoneNo.setVisibility(View.VISIBLE);
                paypalFlay.setBackgroundColor(Color.TRANSPARENT);
                recharge_mpesa.setBackgroundResource(R.drawable.rounded_button);

                mPayType = 4;
                mMoneyEdt.setVisibility(View.VISIBLE);
                mMoneyAlertLlay.setVisibility(View.VISIBLE);
                moneyAmountTip.setText("(1 Ksh = " + kesRate);
                mMoneyEdt.setHint("Other Amount");
                tvSeventyFive.setText("75Ksh");
                tvFifty.setText("50Ksh");
                tvSeventyFive.setVisibility(View.VISIBLE);
                tvFifty.setText("50Ksh");
                tvHundred.setText("100Ksh");
                tvThreeHundred.setText("300Ksh");
                tvFiveHundred.setText("500Ksh");
                tvThousand.setText("1000Ksh");
                tvCurrency.setText("Ksh");
                bFaq.setVisibility(View.VISIBLE);
                bFaq.setClickable(true);
                break;
            // Type 2 hides the phone input and FAQ button, then preselects tvFifty, which now
            // reads "1$", so the default amount becomes 1.
            case R.id.recharge_paypal:
                layoutPhoneNo.setVisibility(View.GONE);
                paypalFlay.setBackgroundResource(R.drawable.rounded_button);
                easyPaisaFlay.setBackgroundColor(Color.TRANSPARENT);
                recharge_mpesa.setBackgroundColor(Color.TRANSPARENT);

                mPayType = 2;
                mMoneyEdt.setVisibility(View.VISIBLE);
                mMoneyAlertLlay.setVisibility(View.VISIBLE);

                moneyAmountTip.setText("(1 USD = " + usdRate);
                mMoneyEdt.setHint("Other Amount");
                tvSeventyFive.setText("5$");
                tvFifty.setText("1$");
                tvHundred.setText("10$");
                tvThreeHundred.setText("30$");
                tvFiveHundred.setText("50$");
                tvThousand.setText("100$");
                tvCurrency.setText("$");
                clearAndChoose(tvFifty);

                bFaq.setVisibility(View.INVISIBLE);
                bFaq.setClickable(false);
                break;
            case R.id.tv_recharge_fifty:
                clearAndChoose(tvFifty);
                break;
            case R.id.tv_recharge_seventy_five:
                clearAndChoose(tvSeventyFive);
                break;
            case R.id.tv_recharge_hundred:
                clearAndChoose(tvHundred);
                break;
            case R.id.tv_recharge_three_hundred:
                clearAndChoose(tvThreeHundred);
                break;
            case R.id.tv_recharge_five_hundred:
                clearAndChoose(tvFiveHundred);
                break;
            case R.id.tv_recharge_thousand:
                clearAndChoose(tvThousand);
                break;
            case R.id.recharge_money_edt:
                clear();
                break;
            // Only pay types 2 and 4 are handled; with type 3 selected, confirm does nothing.
            case R.id.recharge_confirm:
                if (mPayType == 2) {
                    GAUtil.sendEvents(getApplication(), Category.Recharge, Action.CLICK, "PayPal");

                    // Typed text wins; otherwise the preset label's digits are used, so "5$" gives
                    // "5". If both are empty, parseInt("") throws and the range toast is shown.
                    String money = mMoneyEdt.getText().toString().trim();
                    if ("".equals(money)) {
                        money = getNumberFromString(mPaymentAmount);
                    }

                    try {
                        amount = Integer.parseInt(money);
                    } catch (Exception e) {
                        Logger.e("", e);
                        ToastHelper.showToast(this," Amount should be between 1 to 1000");
                        break;
                    }
                    // Accepted range is 1 to 1000 inclusive; 0 and 1001 are both rejected.
                    if(amount < 1 || amount > 1000) {
                        ToastHelper.showToast(this," Amount should be between 1 to 1000");
                        break;
                    }

                    Intent it = new Intent(this, WebPayViewActivity.class);
                    // The host comes from a system property with a fixed fallback; the query
                    // string carries the amount as subtotal, the portal type and the user id.
                    String url = "http://" + System.getProperty("priralix.pay.host", "203.0.113.46") + "/paypal/paymentwithpaypal?description=Top up by PayPal&portalType="+ PhoneUtil.getPortalType(this) + "&shipping=0&tax=0&subtotal=" + amount + "&userId=" + userInfo.getId();
                    it.putExtra("url", url);
                    // The page opens with request code 1; onActivityResult credits the balance
                    // only for request code RESULT_PAYPAL.
                    startActivityForResult(it, 1);

                }   else if (mPayType == 4) {
                    GAUtil.sendEvents(getApplication(), Category.Recharge, Action.CLICK, "mpesa");

                    String money = mMoneyEdt.getText().toString().trim();
                    if ("".equals(money)) {
                        money = getNumberFromString(mPaymentAmount);
                    }


                    try {
                        amount = Integer.parseInt(money);
                    } catch (Exception e) {
                        Logger.e("", e);
                        ToastHelper.showToast(this," Amount should be between 50 to 10,000");

                        break;
                    }

                    // Accepted range is 50 to 10000 inclusive, so the 75Ksh preset passes and
                    // 10001 fails.
                    if(amount < 50 || amount > 10000) {
                        ToastHelper.showToast(this, " Amount should be between 50 to 10,000");
                        break;
                    }

                    // Only the character count is checked: exactly nine proceeds, zero prompts for
                    // a number, and any other length is reported as incorrect.
                    if (etPhoneNumber.length() == 9) {
                        // The int amount is widened to the double parameter of mpesaConfirm.
                        mpesaConfirm(amount,kenyaCode + etPhoneNumber.getText().toString());
                    } else {
                        if (etPhoneNumber.length() == 0) {
                            ToastHelper.showToast(this, "Please enter your Phone Number");
                        } else {
                            ToastHelper.showToast(this, "Incorrect Phone Number");
                        }
                    }
                }
                break;

        }
    }

    private ProgressDialog mProgressDialog;

    /**
     * Shows a blocking progress dialog, then calls paymentWithMpesa on an IO thread and handles
     * the reply on the main thread. Success toasts, closes the dialog and calls loadTk; a failed
     * reply shows an alert whose buttons both close the progress dialog; a thrown error closes it
     * and toasts.
     */
    private void mpesaConfirm(final double amount, final String msisdn) {


        // Checked again because this method reads the user id directly.
        final UserInfo userInfo = SPUtil.getUserLoginInfo(this);

        if (userInfo == null) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            return;
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Processing...");
        // Not cancelable, so it stays up until one of the result paths below cancels it.
        mProgressDialog.show();

        Subscription subscription = HttpApi.getInstance()
                .getService()
                .paymentWithMpesa(amount, msisdn, userInfo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        if (resp.isSucc()) {
                            ToastHelper.showToast(RechargeActivity.this, "Payment Request Successful");
                            mProgressDialog.cancel();
                            // Reads the stored user again by application context to get the id
                            // passed to loadTk.
                            loadTk(SPUtil.getUserLoginInfo(getApplicationContext()).getId());
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
                            builder.setMessage("Your request submit failed, please refer to FAQ to initiate the transaction via Lipa Na MPESA Menu");
                            builder.setCancelable(true);

                            builder.setPositiveButton(
                                    "Show",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                            mProgressDialog.cancel();

                                            Intent i = new Intent(RechargeActivity.this, MpesaActivity.class);
                                            // Unlike the FAQ button, this path passes the user id
                                            // to MpesaActivity as an extra.
                                            i.putExtra("intent_extra_userid", userInfo.getId());
                                            startActivity(i);
                                        }
                                    });

                            builder.setNegativeButton(
                                    "Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            mProgressDialog.cancel();
                                        }
                                    });

                            AlertDialog failureDialog = builder.create();
                            failureDialog.show();

                        }


                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mProgressDialog.cancel();
                        ToastHelper.showToast(RechargeActivity.this, "Network error!");

                    }
                });

        // The subscription is kept in the shared compositeSubscription rather than dropped.
        compositeSubscription.add(subscription);
    }

    /**
     * Returns the first run of digits, so "1000Rs." gives "1000" and "$" gives "". The input is
     * never null here, because mPaymentAmount is always assigned a String.
     */
    private String getNumberFromString(String content) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Any broadcast with PAYSUCCESS_ACTION closes this screen without checking the intent's
     * extras.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("paysuccess...");

            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        GAUtil.sendScreen(getApplication(), "Top up");
        Bugtags.onResume(this);

        // Selects type 4 again on every resume, including the return from the payment page or FAQ
        // screen, so a type 2 or 3 selection does not last across a pause.
        recharge_mpesa.performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Passes every touch to Bugtags before normal dispatch; the returned value comes only from
        // the default handling.
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Public so other components can send the broadcast that closes this screen.
     */
    public static final String  PAYSUCCESS_ACTION       = "com.galmeto.priralix.bussiness.payment.ui.PaysuccessAction";

    /**
     * Request code compared in onActivityResult.
     */
    private final static int RESULT_PAYPAL         = 20;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For an OK result with request code 20, the credit is amount times the rate for the
        // configured currency unit, truncated to int. An amount of 5 with a rate of 5000.0 adds
        // 25000, so a balance of 100 becomes 25100. The stored user is then saved and the screen
        // closes.
        if (resultCode == RESULT_OK) {
            UserInfo userInfo = SPUtil.getUserLoginInfo(this);
            switch (requestCode) {
                case RESULT_PAYPAL:
                    int currentMoney = userInfo.getMoney();

                    double newValue = amount * (Double)SystemConfig.getConfigs(this).getCurrencyRate().get(SystemConfig.getConfigs(this).getCurrency_unit());

                    userInfo.setMoney(currentMoney + (int)newValue);
                    SPUtil.saveUserLoginInfo(this, userInfo);
                    finish();

                    break;
                default:

            }
        }

    }

    /**
     * Queries the user record by id after a successful type-4 request; the first record is read
     * only when the list is non-empty, and errors are only logged.
     */
    private void loadTk(Integer id) {
        Subscription subscription = HttpApi.getInstance().getService().queryUser(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserInfo>>>() {
                    @Override
                    public void call(QueryResp<List<UserInfo>> resp) {
                        if (resp.isSucc()) {
                            if (resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                                UserInfo userInfo = resp.getRecord().get(0);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                });
        compositeSubscription.add(subscription);
    }

}
