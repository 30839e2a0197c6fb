/*
 * Lets a logged-in user cash out a chosen diamond amount either to a bank account or through
 * M-Pesa. onCreate sets the dial prefix, reads the amount from the "AMOUNT" extra and prefills the
 * forms from saved cash-out details. clickRecharge swaps the method chooser for one form, tracked
 * by currentScreen, which onBackPressed reads to go back to the chooser instead of finishing. It
 * also validates the form before validateMPesaQuerry or validateBankAccountQuerry shows the
 * progress dialog and calls cashOut. cashOut first saves the details through saveToSP, then sends
 * the request off the main thread. On success it lowers the cached balance and shows a
 * confirmation dialog whose OK button closes the activity.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.entity.CashOutInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.PrefixedEditText;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.util.NumberUtil;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CashoutMethodActivity extends BaseActivity {

    @BindView(R.id.etPrefix)
    EditText etPrefix;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.selctedCoinAmount)
    TextView selctedCoinAmount;
    @BindView(R.id.cashOutMethodTV)
    TextView cashOutMethodTV;
    @BindView(R.id.cashOutbankAccountMethod)
    View cashOutBankAccountMethod;
    @BindView(R.id.cashOutMPesaMethod)
    View cashOutMPesaMethod;
    @BindView(R.id.layoutMethodsOption)
    View layoutMethodsOption;
    @BindView(R.id.phone_no_et)
    PrefixedEditText phone_no_et;
    @BindView(R.id.availableCoins)
    TextView availableCoins;
    @BindView(R.id.mPesa_Name_et)
    EditText mPesa_Name_et;
    @BindView(R.id.email_et)
    EditText bankAccount_EmailET;
    @BindView(R.id.bankNameEt)
    EditText bankNameEt;
    @BindView(R.id.bankNoET)
    EditText BankNoET;

    ArrayList<EditText> editTexts = new ArrayList<>();
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * True while the bank or M-Pesa form is shown, and false while the method chooser is shown.
     */
    private boolean currentScreen = false;
    /**
     * The amount to cash out; it is sent in the request and subtracted from the cached balance on
     * success.
     */
    private Integer coinSelectedValue = 0;
    private ProgressDialog mProgressDialog;
    /**
     * Kept as a field so the OK button listener built in dialogMessage can dismiss the dialog it
     * belongs to.
     */
    AlertDialog alertDialog;
    CashOutInfo cashOutuserInfo;
    UserInfo userInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cash_out_method;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitle("Select Method");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.kk_title_back_icon);
        mProgressDialog = new ProgressDialog(this);

        // GetCountryZipCode returns the dial code without a plus sign, or an empty string when the
        // network country matches no entry; in that case "+254" is used.
        if (GetCountryZipCode() != null && GetCountryZipCode().length() > 0) {
            etPrefix.setText("+" + GetCountryZipCode());
        } else {
            etPrefix.setText("+254");
        }

        cashOutuserInfo = SPUtil.getUserCashOutInfo(getApplicationContext());
        userInfo = SPUtil.getUserLoginInfo(this);
        if (userInfo != null) {
            // The balance shown here comes from the locally saved login info, not from a server
            // call.
            availableCoins.setText("Available Diamonds \n" + userInfo.getMoney());
        }
        // Defaults to 0 when the starting intent carries no "AMOUNT" extra.
        coinSelectedValue = getIntent().getIntExtra("AMOUNT", 0);
        selctedCoinAmount.setText("" + NumberUtil.format(coinSelectedValue));

        // This runs after the prefix is set, so a saved prefix replaces the detected one whenever
        // saved cash-out info exists.
        initialization(cashOutuserInfo);

        // The order of this list is the order inputAll checks the fields, and it stops at the
        // first empty one.
        editTexts.add(bankNameEt);
        editTexts.add(BankNoET);
        editTexts.add(bankAccount_EmailET);

        etPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CountryPicker picker = CountryPicker.newInstance("Select Country");
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        // The picker's dial code replaces the prefix text as it is given.
                        etPrefix.setText(dialCode);
                        picker.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The login state is re-read on every click, so a user without saved login info is sent to
     * LoginActivity and nothing else happens.
     */
    @OnClick({R.id.bankAccount, R.id.mPesa, R.id.cash_out_mpesa_click, R.id.cash_out_bankAccount_click})
    public void clickRecharge(View view) {

        userInfo = SPUtil.getUserLoginInfo(this);
        if (userInfo == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            switch (view.getId()) {

                case R.id.bankAccount:
                    layoutMethodsOption.setVisibility(View.GONE);
                    cashOutMPesaMethod.setVisibility(View.GONE);
                    cashOutBankAccountMethod.setVisibility(View.VISIBLE);
                    currentScreen = true;
                    cashOutMethodTV.setText("Cash Out via BankAccount");
                    toolbar.setTitle("BankAccount");
                    break;

                case R.id.mPesa:
                    layoutMethodsOption.setVisibility(View.GONE);
                    cashOutBankAccountMethod.setVisibility(View.GONE);
                    cashOutMPesaMethod.setVisibility(View.VISIBLE);
                    currentScreen = true;
                    cashOutMethodTV.setText("Cash Out via M-Pesa");
                    toolbar.setTitle("M-PESA");
                    break;

                case R.id.cash_out_mpesa_click:
                    String phoneNo = phone_no_et.getText().toString();
                    String mPesaName = mPesa_Name_et.getText().toString();
                    // Only letters of any script, spaces, dots, apostrophes and hyphens are
                    // allowed, and at least one is needed: "O'Neil" passes, while "John2" or an
                    // empty name fails.
                    if (Pattern.matches("^[\\p{L} .'-]+$", mPesaName)) {
                        validateMPesaQuerry(phoneNo, mPesaName);
                    } else {
                        mPesa_Name_et.setError("Please enter a valid Name!");
                    }
                    break;

                case R.id.cash_out_bankAccount_click:
                    // If any of the three bank fields is empty, inputAll marks the first empty
                    // field in list order.
                    if (bankNameEt.getText().length() > 0 &&
                            BankNoET.getText().length() > 0 &&
                            bankAccount_EmailET.getText().length() > 0) {

                        // The account number must be 12 to 20 characters long: 11 characters is
                        // rejected and 20 is accepted.
                        if (BankNoET.getText().length() > 11 && BankNoET.getText().length() <= 20) {
                            if (bankAccount_EmailET.getText().toString().matches(emailPattern)) {
                                validateBankAccountQuerry();
                            } else {
                                bankAccount_EmailET.setError("Please enter a valid Email address!");
                            }
                        } else {
                            BankNoET.setError("Please enter a valid Bank Account No!");
                        }

                    } else {
                        inputAll();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before either closing the activity or going back to the chooser.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Back from a form returns to the method chooser, and only back from the chooser finishes
        // the activity.
        if (!currentScreen)
            finish();
        else {
            toolbar.setTitle("Select Method");
            cashOutMethodTV.setText("Select Cash Out Method");
            currentScreen = false;
            layoutMethodsOption.setVisibility(View.VISIBLE);
            cashOutMPesaMethod.setVisibility(View.GONE);
            cashOutBankAccountMethod.setVisibility(View.GONE);
        }
    }

    public void validateMPesaQuerry(String phoneNo, String name) {

        boolean validPhone = false;
        // The dialog is shown before validation, so every failing branch below must dismiss it
        // itself.
        mProgressDialog.show();
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setCancelable(false);

        // Strips leading zeros from the local number: with prefix "+254", "0712345678" becomes
        // "712345678", giving "+254712345678" (13 characters), which passes the length check.
        String regex = "^0*";
        Pattern p = Pattern.compile(regex);
        String output = p.matcher(phoneNo).replaceAll("");
        String globalPhoneNo = etPrefix.getText().toString() + output;

        // The full number including the prefix must be longer than 12 characters and pass
        // PhoneNumberUtils.isGlobalPhoneNumber.
        if (PhoneNumberUtils.isGlobalPhoneNumber(globalPhoneNo) && globalPhoneNo.length() > 12) {
            validPhone = true;
        }

        if (!validPhone) {
            mProgressDialog.dismiss();
            phone_no_et.setError("Please enter a valid number");
        } else if (name.length() < 3) {
            mProgressDialog.dismiss();
            mPesa_Name_et.setError("Please enter a valid Name");
        } else {
            // The prefix is passed in the email parameter; saveToSP relies on this to cut the
            // prefix off the stored number. Type 2 is M-Pesa.
            cashOut(etPrefix.getText().toString(), name, globalPhoneNo, 2);
        }
    }

    public void validateBankAccountQuerry() {

        mProgressDialog.show();
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setCancelable(false);
        String bName = bankNameEt.getText().toString();
        String bankAccount = BankNoET.getText().toString();
        String email = bankAccount_EmailET.getText().toString().trim();
        // Type 1 is a bank account; the email is trimmed, while the name and account number are
        // sent as typed.
        cashOut(email, bName, bankAccount, 1);
    }

    /**
     * The details are saved before the request is made, so they are kept even when the request
     * fails. The currency is always "KES".
     */
    public void cashOut(String email, String accountName, String accOrPhoneNumber, int type) {

        saveToSP(email, accountName, accOrPhoneNumber, type);

        // The subscription is added to compositeSubscription, and its callbacks run on the main
        // thread so they can touch views.
        compositeSubscription.add(HttpApi.getInstance().getService()
                .cashOut(coinSelectedValue, "KES", email, accOrPhoneNumber, type, accountName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {

                        if (resp.isSucc()) {
                            // The balance is lowered locally and saved: for example, a balance of
                            // 500 with 200 cashed out becomes 300.
                            userInfo.setMoney(userInfo.getMoney() - coinSelectedValue);
                            SPUtil.saveUserLoginInfo(CashoutMethodActivity.this, userInfo);
                            availableCoins.setText("Available Diamonds \n" + userInfo.getMoney());
                            dialogMessage(type);
                        } else {
                            // A failed response shows its return code, while a thrown error below
                            // shows only "Network error!".
                            Snackbar.make(availableCoins, "Network error!," + resp.getReturnCode(), Snackbar.LENGTH_SHORT).show();
                        }
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mProgressDialog.dismiss();
                        Snackbar.make(availableCoins, "Network error!", Snackbar.LENGTH_SHORT).show();
                    }
                }));
    }

    public void saveToSP(String email, String accountName, String accountNumberorpNo, int type) {
        // Starts from any saved record, so saving one method leaves the other method's stored
        // fields as they were.
        CashOutInfo cashOutInfo = SPUtil.getUserCashOutInfo(getApplicationContext());
        if (cashOutInfo == null)
            cashOutInfo = new CashOutInfo();

        cashOutInfo.setType(type);
        // For the bank, the account name, number and email are stored. For M-Pesa, with prefix
        // "+254" and number "+254712345678", substring(4) stores "712345678".
        if (type == 1) {
            cashOutInfo.setAccountName(accountName);
            cashOutInfo.setAccountNumber(accountNumberorpNo);
            cashOutInfo.setEmail(email);
        } else {
            // for M-Pesa, "email" carries the dial prefix; strip it from the stored number
            String s = accountNumberorpNo.substring(email.length(), accountNumberorpNo.length());
            cashOutInfo.setName(accountName);
            cashOutInfo.setPhoneNo(s);
            // The stored prefix is read again from the prefix field rather than taken from the
            // email parameter.
            cashOutInfo.setPrefix(etPrefix.getText().toString());
        }
        SPUtil.saveCashOutInfo(getApplicationContext(), cashOutInfo);
        // Refills the forms from the record just saved.
        initialization(cashOutInfo);
    }

    public void initialization(CashOutInfo cashOutInfo) {
        // A null record leaves all fields as they are.
        if (cashOutInfo != null) {
            mPesa_Name_et.setText(cashOutInfo.getName());
            phone_no_et.setText(cashOutInfo.getPhoneNo());
            BankNoET.setText(cashOutInfo.getAccountNumber());
            bankAccount_EmailET.setText(cashOutInfo.getEmail());
            bankNameEt.setText(cashOutInfo.getAccountName());
            etPrefix.setText(cashOutInfo.getPrefix());
        }
    }

    /**
     * Builds a confirmation dialog that cannot be cancelled, so its OK button, which dismisses it
     * and finishes the activity, is the only way out. For type 2 the message text is replaced with
     * the SMS notice, while type 1 keeps the layout's own text.
     */
    private void dialogMessage(int type) {

        AlertDialog.Builder dialogBuildercashOut = new AlertDialog.Builder(this);
        dialogBuildercashOut.setCancelable(false);
        View dialogViewcashOut = getLayoutInflater().inflate(R.layout.layout_confirmation_cashout_popup, null);

        if (type == 2) {
            TextView textView = dialogViewcashOut.findViewById(R.id.message);
            textView.setText("we will let you know via SMS about \n status on Cashout!");
        }

        Button ok = dialogViewcashOut.findViewById(R.id.bDismiss);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                finish();
            }
        });

        dialogBuildercashOut.setView(dialogViewcashOut);
        alertDialog = dialogBuildercashOut.create();
        alertDialog.show();
    }

    /**
     * Returns false and shows "cannot be empty" on the first field whose trimmed text is empty;
     * fields before it have their error cleared, and fields after it are not touched.
     */
    public boolean inputAll() {
        boolean isInputed = true;
        for (EditText edit : editTexts) {
            if (TextUtils.isEmpty(edit.getText().toString().trim())) {
                edit.setError("cannot be empty");
                isInputed = false;
                break;
            } else {
                // Clears both the error message and its icon.
                edit.setError(null,null);
            }
        }

        return isInputed;
    }

    /**
     * The home arrow behaves like back, the cash-out record item opens CashoutRecordActivity, and
     * every item reports itself as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_cashout:
                startActivity(new Intent(CashoutMethodActivity.this, CashoutRecordActivity.class));
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cashout_record_menu, menu);
        return true;
    }

    /**
     * Looks up a dial code from the CountryCodes array, where each entry is split on a comma into
     * a code and a country id. The code is returned when the country id matches the upper-case
     * network country ISO, for example entry "254,KE" with network "ke" gives "254". It returns an
     * empty string when nothing matches.
     */
    public String GetCountryZipCode() {
        String CountryID = "";
        String CountryZipCode = "";

        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // With no SIM the country id stays an empty string.
        if (manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT)
            CountryID = manager.getNetworkCountryIso().toUpperCase();

        String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");
            if (g[1].trim().equals(CountryID.trim())) {
                CountryZipCode = g[0];
                break;
            }
        }
        return CountryZipCode;
    }
}
