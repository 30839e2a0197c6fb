/*
 * Lets the user change their email address. The field is prefilled from the intent extra, and
 * clickSave checks the text locally and then sends it to the server. On success the saved address
 * goes back to the caller as the activity result and the screen closes. The progress dialog is
 * built once in onCreate and cannot be cancelled, so the screen stays blocked while the request
 * runs, until an answer or an error dismisses it.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EditEmailActivity extends BaseActivity {
    /**
     * Key for both the incoming current email and the email returned in the result.
     */
    public static final String NAME_KEY = "email";

    private EditText mNameEdt;
    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_me_editname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the name-edit layout and its ids; only the title text is changed to the email
        // string.
        this.mNameEdt = (EditText)this.findViewById(R.id.editname_edt);
        this.mNameEdt.setText(this.getIntent().getStringExtra(NAME_KEY));
        TextView titleTv = (TextView)this.findViewById(R.id.edit_title);
        titleTv.setText(this.getString(R.string.edit_email));

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Saving...");
    }

    public void clickDelete(View v){
        this.mNameEdt.setText("");
    }

    public void clickSave(View v){
        // Surrounding spaces are trimmed before both checks and before sending.
        final String email = this.mNameEdt.getText().toString().trim();
        // Empty input and malformed input get different messages, and no request is made for
        // either.
        if ("".equals(email)){
            ToastHelper.showToast(this, this.getString(R.string.input_your_email));
            return;
        }

        if(!isEmail(email)){
            ToastHelper.showToast(this, this.getString(R.string.input_email_validate));
            return;
        }

        mProgressDialog.show();
        // Only the third argument carries a value; the other four are null.
        this.compositeSubscription.add(HttpApi.getInstance().getService().changeUserInfo(null, null, email, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        mProgressDialog.dismiss();
                        if (resp.isSucc()) {
                            Intent data = new Intent();
                            data.putExtra(NAME_KEY, email);
                            // The caller receives the trimmed address under NAME_KEY with
                            // RESULT_OK.
                            setResult(RESULT_OK, data);
                            ToastHelper.showToast(EditEmailActivity.this, "Email Changed");
                            finish();
                        }else{
                            ToastHelper.showToast(EditEmailActivity.this, resp.getReturnMsg());
                            // On a session-expired answer the login screen opens on top, and this
                            // screen stays open below it.
                            if (resp.isSessionExpired()) {
                                startActivity(new Intent(EditEmailActivity.this, LoginActivity.class));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mProgressDialog.dismiss();
                        ToastHelper.showToast(EditEmailActivity.this, "Network error!");
                    }
                }));
    }
    public boolean isEmail(String str) {
        if(str == null || "".equals(str) ) return  false;
        String eL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(eL);
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
