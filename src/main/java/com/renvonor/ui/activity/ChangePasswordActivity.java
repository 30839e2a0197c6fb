/*
 * Lets the user change their password. onCreate sets up the navigation bar, a progress dialog and
 * a font for the three fields. clickConfirm checks the input before calling the changePassword
 * API, and the response is handled on the main thread. Success shows a dialog that closes the
 * screen on OK; a failed response shows the server message and clears all fields. Analytics events
 * mark the screen view, the submit click and the outcome.
 */
package com.renvonor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChangePasswordActivity extends BaseActivity {


    @BindView(R.id.change_pwd_nav)
    NavigationBar mNav;

    @BindView(R.id.change_pwd_old)
    EditText oldPwdEt;

    @BindView(R.id.change_pwd_new)
    EditText newPwdEt;

    @BindView(R.id.change_pwd_confirm)
    EditText confirmPwdEt;

    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNav.titleTv.setText("Change Password");
        mNav.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        // The back button only finishes this activity; nothing entered is kept.
        mNav.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.finish();
            }
        });


        // Created once and reused for every submit: it is shown before the request and cancelled
        // in both the result and error handlers.
        mProgressDialog = new ProgressDialog(this);

        // Loaded from assets on every onCreate and applied to all three fields so they share one
        // typeface.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        oldPwdEt.setTypeface(font);
        newPwdEt.setTypeface(font);
        confirmPwdEt.setTypeface(font);
    }

    @Override
    protected void onResume() {
        // The screen view is reported before super.onResume runs.
        GAUtil.sendScreen(getApplication(), "Change Password");
        super.onResume();
    }

    @OnClick(R.id.change_pwd_submit)
    public void clickConfirm(View view) {
        final String oldPwd = oldPwdEt.getText().toString();
        final String newPwd = newPwdEt.getText().toString();
        final String confirmPwd = confirmPwdEt.getText().toString();

        // Checks run in this order and only the first failure is shown: any blank field
        // (whitespace-only counts as blank), then a new password under 8 characters, then a
        // mismatch with the confirmation. A 7-character new password fails the second check even
        // if both entries match; 8 characters moves on to the match check.
        if (StringUtils.isBlank(oldPwd) ||
                StringUtils.isBlank(newPwd) ||
                StringUtils.isBlank(confirmPwd)) {
            ToastHelper.showToast(this, "One or more field empty!");
        } else if (newPwd.length()<8){
            ToastHelper.showToast(this, "Password should be atleast 8 Characters");
        }else if(!newPwd.equals(confirmPwd)){
            ToastHelper.showToast(this, "Your entries do not match!");
        }
        else {
            mProgressDialog.show();
            mProgressDialog.setMessage("Submit...");
            // The CLICK event is sent only after the checks pass, so rejected input is not
            // counted.
            GAUtil.sendEvents(getApplication(), Category.Change_Password, Action.CLICK);
            compositeSubscription.add(HttpApi.getInstance().getService().changePassword(oldPwd, newPwd)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResp>() {
                        @Override
                        public void call(BaseResp resp) {
                            // Cancelled first, so the spinner goes away for both successful and
                            // failed responses.
                            mProgressDialog.cancel();
                            if (resp.isSucc()) {
                                GAUtil.sendEvents(getApplication(), Category.Change_Password, Action.SUCCESS);
                                AlertDialog alertDialog = new AlertDialog.Builder(ChangePasswordActivity.this)
                                        .setMessage("Change password success!")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                ChangePasswordActivity.this.finish();
                                            }
                                        }).create();
                                // Not cancelable, so the user must press OK, which finishes the
                                // activity.
                                alertDialog.setCancelable(false);
                                alertDialog.show();




                            } else {
                                GAUtil.sendEvents(getApplication(), Category.Change_Password, Action.FAILED);
                                ToastHelper.showToast(ChangePasswordActivity.this, resp.getReturnMsg());

                                // All three fields are cleared after a failed change, so the user
                                // re-enters everything, including the old password.
                                newPwdEt.setText("");
                                confirmPwdEt.setText("");
                                oldPwdEt.setText("");

                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                            // On a network error the fields are kept, unlike after a failed
                            // response, and only a toast is shown.
                            mProgressDialog.cancel();
                            ToastHelper.showToast(ChangePasswordActivity.this, "Network error!");
                        }
                    }));
        }
    }

}
