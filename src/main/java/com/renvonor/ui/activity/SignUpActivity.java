/*
 * Sign-up screen: checks the username, password and email on the device, then sends them with
 * register. On success it saves the account and calls checkLogin, which loads the user profile and
 * then opens MainActivity. A progress dialog covers the register request and is dismissed in
 * onPause and onDestroy. Two buttons toggle the password between masked and plain text, and each
 * click swaps which one is visible. Child results with request codes 11 and 12 are passed on as
 * RESULT_OK.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SignUpActivity extends BaseActivity {

    /**
     * Created in onCreate; the null checks in onPause and onDestroy cover an activity that never
     * reached that line.
     */
    private ProgressDialog mProgressDialog;
    @BindView(R.id.regist_account)
    EditText accountEdt;
    @BindView(R.id.regist_password)
    EditText passwordEdt;
    @BindView(R.id.regist_email)
    EditText emailEdt;
    /**
     * Both are replaced on every isEmailValid call and hold only the last email checked.
     */
    private Pattern pattern;
    private Matcher matcher;
    /**
     * Requires a local part of letters, digits, underscore, hyphen or plus, then @, a domain, and
     * a final dot followed by at least two letters.
     */
    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * The tapped button hides itself and shows the other, so the pair always offers the opposite
     * action.
     */
    @BindView(R.id.bShowPass)
    FrameLayout bShowPass;
    @BindView(R.id.bHidePass)
    FrameLayout bHidePass;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_regist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default typeface before masking, so the password field is drawn in the default
        // font.
        passwordEdt.setTypeface(Typeface.DEFAULT);
        passwordEdt.setTransformationMethod(new PasswordTransformationMethod());

        mProgressDialog = new ProgressDialog(this);
        GAUtil.sendEvents(getApplication(), Category.Signup, Action.SHOW);

        bShowPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation shows the plain text; setSelection keeps the cursor at the
                // end after the text is redrawn.
                passwordEdt.setTransformationMethod(null);
                bShowPass.setVisibility(View.GONE);
                bHidePass.setVisibility(View.VISIBLE);
                passwordEdt.setSelection(passwordEdt.getText().length());
            }
        });

        bHidePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdt.setTransformationMethod(new PasswordTransformationMethod());
                bShowPass.setVisibility(View.VISIBLE);
                bHidePass.setVisibility(View.GONE);
                passwordEdt.setSelection(passwordEdt.getText().length());
            }
        });
    }

    /**
     * Runs only after a successful register. Login type 1 is sent to the server and stored on the
     * user. Either outcome sets RESULT_OK and opens MainActivity, so the user always leaves
     * sign-up, but only a successful response stores the user.
     */
    private void checkLogin() {
        compositeSubscription.add(HttpApi.getInstance().getService().checkLogin(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<LoginResult>>() {
                               @Override
                               public void call(SimpResp<LoginResult> resp) {
                                   if (resp.isSucc()) {
                                       UserInfo userInfo = resp.getRecord().getUserInfo();
                                       userInfo.setLoginType(1);
                                       SPUtil.saveUserLoginInfo(SignUpActivity.this, userInfo);
                                   }
                                   setResult(RESULT_OK);
                                   startActivity(new Intent(SignUpActivity.this, MainActivity.class));
                                   finish();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                setResult(RESULT_OK);
                                // On failure no user is saved, and both FCM topic subscriptions
                                // are removed.
                                FCMUtil.unsubscribeTalents(SignUpActivity.this);
                                FCMUtil.unSubscribeVip(SignUpActivity.this);
                                startActivity(new Intent(SignUpActivity.this, MainActivity.class));
                                finish();
                            }
                        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Sign Up");
    }

    public void clickToClose(View v) {
        finish();
    }

    /**
     * Only RESULT_OK matters: code 11 passes success up and closes this screen, while code 12
     * passes success up and keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 12:
                    setResult(RESULT_OK);
                    break;
            }
        }
    }

    @OnClick({R.id.sign_up_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up_btn:
                // The inputs are trimmed, so a field of spaces counts as empty and spaces around
                // the password are dropped before the length check.
                final String account = accountEdt.getText().toString().trim();
                String password = passwordEdt.getText().toString().trim();
                String email = emailEdt.getText().toString().trim();

                if ("".equals(account) || "".equals(password) || "".equals(email)) {
                    ToastHelper.showToast(this, "One or more field empty!");
                } else {
                    // Checks run in order and stop at the first failure: username length 3 to 15
                    // (only length is checked), password of at least 8 characters, then the email
                    // pattern. Example: username "ab" fails here whatever the other fields hold.
                    if (account.length() < 3 || account.length() > 15 ) {
                        ToastHelper.showToast(this, "Username must contains 3 to 15 letters and numbers only with no space");
                    } else if (password.length() < 8) {
                        ToastHelper.showToast(this, "At least 8 characters please!");
                    } else if (!isEmailValid(email)) {
                        ToastHelper.showToast(this, "Invalid email address!");
                    } else {
                        GAUtil.sendEvents(getApplication(), Category.Signup, Action.CLICK);
                        // The dialog is shown before the request is sent, and each callback branch
                        // cancels it.
                        mProgressDialog.show();
                        mProgressDialog.setMessage("Sign up...");
                        compositeSubscription.add(HttpApi.getInstance().getService().register(account, password, email)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<SimpResp<LoginResult>>() {
                                               @Override
                                               public void call(SimpResp<LoginResult> resp) {
                                                   if (resp.isSucc()) {
                                                       mProgressDialog.cancel();
                                                       // The account is saved before checkLogin, so it
                                                       // stays stored even if the profile fetch fails.
                                                       SPUtil.saveAccount(SignUpActivity.this, account);
                                                       GAUtil.sendEvents(getApplication(), Category.Signup, Action.SUCCESS, account);
                                                       checkLogin();
                                                   } else {
                                                       mProgressDialog.cancel();
                                                       GAUtil.sendEvents(getApplication(), Category.Signup, Action.FAILED, account);
                                                       ToastHelper.showToast(SignUpActivity.this, resp.getReturnMsg());
                                                   }
                                               }
                                           },
                                        new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                Logger.e("", throwable);
                                                mProgressDialog.cancel();
                                                ToastHelper.showToast(SignUpActivity.this, "Network error!");
                                            }
                                        }));
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps the dialog from staying attached once the activity leaves the
        // foreground.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    public boolean isEmailValid(String email) {
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

}
