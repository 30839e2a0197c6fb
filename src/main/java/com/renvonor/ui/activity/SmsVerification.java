/*
 * Lets the user confirm a phone number with a four-digit code. onCreate takes the number from the
 * intent or the saved login info, starts a 30-second countdown that keeps the resend button
 * disabled, and registers a receiver for an in-app "smsBroadcast" carrying the code. Once four
 * digits are typed or received, uploadCode sends them to the server; success opens
 * CameraLiveActivity and failure clears the field. Both resend and the edit-number dialog restart
 * the countdown and call resendSMS. Requests are added to compositeSubscription and their results
 * are handled on the main thread.
 */
package com.renvonor.ui.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.PrefixedEditText;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SmsVerification extends BaseActivity {

    @BindView(R.id.bResend)
    LinearLayout bResend;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvTime)
    TextView tvTime;
    CountDownTimer timer;
    @BindView(R.id.etVCode)
    EditText etVCode;
    /**
     * Intent extra key that callers use to pass the number to verify.
     */
    public final String PHONE_NO_KEY = "phone_no";
    /**
     * Number that resendSMS sends and shows; after an edit in the dialog it holds the country
     * prefix plus the number.
     */
    private String phoneNo;
    /**
     * Loaded once in onCreate; its id identifies the user in both the verify and the resend
     * requests.
     */
    private UserInfo mUserInfo;
    private ProgressDialog mProgressDialog;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sms_verification;
    }

    /**
     * Unregisters the receiver registered in onCreate and cancels the timer, so onTick and
     * onFinish no longer touch views after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(this);
        mUserInfo = SPUtil.getUserLoginInfo(this);
        // From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, new IntentFilter("smsBroadcast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, new IntentFilter("smsBroadcast"));
        }
        bResend.setEnabled(false);
        phoneNo = getIntent().getStringExtra(PHONE_NO_KEY);
        // With no number in the intent, the stored cellphone is used and a code is requested at
        // once; a number passed in the intent sends no SMS here.
        if (StringUtils.isBlank(phoneNo)) {
            phoneNo = mUserInfo.getCellphone();
            if (StringUtils.isNotBlank(phoneNo)) {
                tvPhone.setText(phoneNo);
                resendSMS();
            }
        }
        tvPhone.setText(phoneNo);
        // 30 000 ms countdown ticking every 1000 ms; the resend button stays disabled until
        // onFinish.
        timer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                if (tvTime != null) {
                    // Whole seconds left are padded to two digits: 12 400 ms gives 12 and "00:12",
                    // while 8 600 ms gives 8 and "00:08".
                    if (millisUntilFinished / 1000 > 9) {
                        tvTime.setText("00:" + millisUntilFinished / 1000);
                    } else {
                        tvTime.setText("00:0" + millisUntilFinished / 1000);
                    }

                }
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFinish() {
                if (tvTime != null) {
                    tvTime.setText("");
                }
                // Restores the filled background and re-enables resend; below API 16 the older
                // setBackgroundDrawable call is used.
                if (bResend != null) {
                    if (Build.VERSION.SDK_INT < 16)
                        bResend.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button_fill));
                    else
                        bResend.setBackground(getResources().getDrawable(R.drawable.rounded_button_fill));
                    bResend.setEnabled(true);
                }

            }
        }.start();

        etVCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence code, final int i, final int i1, final int i2) {
                // Fires only when the length is exactly four, so clearing the field after a failed
                // attempt does not send again.
                if (code.length() == 4) {
                    mProgressDialog.show();
                    mProgressDialog.setMessage("Verifying");
                    mProgressDialog.setCancelable(false);
                    // The code travels as an integer, so leading zeros are lost: "0123" is sent as
                    // 123.
                    uploadCode(Integer.parseInt(String.valueOf(code)));
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });

    }

    /**
     * Posts the code with the user's id; on success it closes the progress dialog, opens
     * CameraLiveActivity and finishes this screen.
     */
    private void uploadCode(final Integer code) {
        compositeSubscription.add(HttpApi.getInstance().getService().talentSmsVerification(mUserInfo.getId(), code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(final BaseResp resp) {
                        if (resp.isSucc()) {
                            mProgressDialog.dismiss();
                            startActivity(new Intent(SmsVerification.this, CameraLiveActivity.class));
                            finish();
                        } else {
                            // Return code "900015" gets a fixed "Invalid Code" message; any other
                            // failure shows the server's message.
                            if (resp.getReturnCode().equals("900015")) {
                                showSnackBar(bResend, "Invalid Code");
                                mProgressDialog.dismiss();

                            } else {
                                showSnackBar(bResend, resp.getReturnMsg());
                                mProgressDialog.dismiss();
                            }
                            // Clearing the field lets the user type a fresh code, which triggers
                            // the TextWatcher again.
                            etVCode.setText("");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // On a network failure the error is logged, the dialog is closed and the
                        // field is cleared so the user can retry.
                        Logger.e("", throwable);
                        mProgressDialog.dismiss();
                        showSnackBar(bResend, "Network error!");
                        etVCode.setText("");
                    }
                })
        );
    }

    /**
     * Requests a new code for phoneNo and reports "Sent" or the server's message in a snackbar; it
     * does not touch the timer.
     */
    private void resendSMS() {
        tvPhone.setText(phoneNo);
        compositeSubscription.add(HttpApi.getInstance().getService().resendSmsVerification(mUserInfo.getId(), phoneNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(final BaseResp resp) {
                        if (resp.isSucc()) {
                            showSnackBar(bResend, "Sent");
                        } else {
                            showSnackBar(bResend, resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        Logger.e("", throwable);
                        showSnackBar(bResend, "Network error!");
                    }
                })
        );
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @OnClick({R.id.bResend, R.id.bBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bResend:
                // Calling start on the running timer begins the 30-second count again; resend
                // stays gray and disabled until onFinish.
                bResend.setEnabled(false);
                timer.start();
                if (bResend != null) {
                    bResend.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_button_fill_gray));
               }
                resendSMS();
                break;
            case R.id.bBack:
                // Opens a non-cancelable dialog to enter a new number with a country prefix;
                // tapping the prefix field opens a CountryPicker that writes the chosen dial code
                // into it.
                View mView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_edit_number, null);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
                alertDialogBuilderUserInput.setView(mView);
                final PrefixedEditText userInputDialogEditText = (PrefixedEditText) mView.findViewById(R.id.userInputDialog);
                final EditText etPrefix = (EditText) mView.findViewById(R.id.etPrefix);
                etPrefix.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final CountryPicker picker = CountryPicker.newInstance("Select Country");
                        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                        picker.setListener(new CountryPickerListener() {
                            @Override
                            public void onSelectCountry(String name, String code, String dialCode,
                                                        int flagDrawableResID) {
                                etPrefix.setText(dialCode);
                                picker.dismiss();
                            }
                        });

                    }
                });
                alertDialogBuilderUserInput.setCancelable(false)
                        .setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                // Numbers shorter than nine characters are rejected with an inline
                                // error and a snackbar.
                                if (userInputDialogEditText.getText().length() < 9) {
                                    userInputDialogEditText.setError("Please enter a valid number");
                                    showSnackBar(bResend, "Please enter a valid number");
                                } else {

                                    String startPhoneNo = userInputDialogEditText.getText().toString();
                                    // Strips leading zeros: "0712345678" becomes "712345678", and
                                    // with prefix "+44" the stored and shown number is
                                    // "+44712345678".
                                    String regex = "^0*";
                                    Pattern p = Pattern.compile(regex);
                                    phoneNo = p.matcher(startPhoneNo).replaceAll("");
                                    String prefix = etPrefix.getText().toString();
                                    UserInfo userInfo = SPUtil.getUserLoginInfo(SmsVerification.this);
                                    userInfo.setCellphone(prefix + phoneNo);
                                    SPUtil.saveUserLoginInfo(SmsVerification.this, userInfo);
                                    tvPhone.setText(prefix + phoneNo);
                                    bResend.setEnabled(false);
                                    timer.start();
                                    if (bResend != null) {
                                            bResend.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_button_fill_gray));
                                    }
                                    // phoneNo takes the full prefixed number before resendSMS,
                                    // because that method both sends and displays phoneNo.
                                    phoneNo = prefix + phoneNo;
                                    resendSMS();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null);

                // create alert dialog
                final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();
                // Fills the prefix after showing the dialog with "+" and the SIM network's country
                // code, or just "+" when none is found.
                etPrefix.setText("+" + GetCountryZipCode());
                break;
            default:
                break;
        }
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Setting etVCode's text fires the TextWatcher, which shows the progress dialog and
            // uploads the code; the lines below repeat the dialog setup.
            String message = intent.getExtras().getString("code");
            if (extractDigits(message).length() == 4) {
                etVCode.setText(extractDigits(message));
                mProgressDialog.show();
                mProgressDialog.setMessage("Verifying");
                mProgressDialog.setCancelable(false);
            }
        }
    };


    public void showSnackBar(final View view, final String notify) {
        Snackbar.make(view, notify, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Returns the first run of four consecutive digits, or "" if there is none: "Your code is
     * 4821" gives "4821", and "123456" gives "1234".
     */
    public static String extractDigits(String in) {
        Pattern p = Pattern.compile("(\\d{4})");
        Matcher m = p.matcher(in);
        if (m.find()) {
            return m.group(0);
        } else {
            return "";
        }
    }

    /**
     * Maps the network country ISO to a dialing code by scanning the CountryCodes array, where
     * each entry is "code,ISO"; "44,GB" would give "44". It returns "" when the SIM is absent or
     * no entry matches.
     */
    public String GetCountryZipCode() {
        String CountryZipCode = "";
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String CountryID;
        if (manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            CountryID = manager.getNetworkCountryIso().toUpperCase();
        } else {
            CountryID = "";
        }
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
