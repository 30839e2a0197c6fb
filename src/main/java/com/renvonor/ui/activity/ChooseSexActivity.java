/*
 * Lets the user switch between two sex values with a radio group and saves a change to the user
 * profile. onCreate reads the current value from the launching intent and checks the matching
 * button; clickSave maps the checked button back to a number, finishes at once if nothing changed,
 * and otherwise sends changeUserInfo. On success the new value goes back to the caller under
 * SEX_KEY with RESULT_OK.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 描    述: 选择性别
 */
public class ChooseSexActivity extends BaseActivity {
    public static final String SEX_KEY = "sex";

    private RadioGroup mSexRadioGroup;
    /**
     * Current value as a number: 2 maps to the man button, any other value to the women button.
     */
    private int sex;

    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_me_choose_sex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 0 when the launching intent carries no extra.
        sex = getIntent().getIntExtra(SEX_KEY, 0);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Saving...");

        mSexRadioGroup = (RadioGroup) findViewById(R.id.choose_sex_group);
        mSexRadioGroup.getCheckedRadioButtonId();


        // Only 2 selects man, so 0 and 1 both check women.
        if (sex == 2) {
            mSexRadioGroup.check(R.id.choose_sex_man);
        } else {
            mSexRadioGroup.check(R.id.choose_sex_women);
        }
    }

    public void clickCancel(View v) {
        finish();
    }

    public void clickSave(View v) {
        // Default 1 covers the women button or no button checked; only the man button gives 2.
        int checkSex = 1;
        if (mSexRadioGroup.getCheckedRadioButtonId() == R.id.choose_sex_man) {
            checkSex = 2;
        }

        // Finishing here calls no setResult, so the caller gets the default canceled result.
        // Example: launched with no extra, sex is 0 and women is checked; saving unchanged gives
        // checkSex 1, which differs from 0, so a request is still sent.
        if (checkSex == sex) {
            finish();
            return;
        }

        // sex is updated only in the success callback, which returns the new value.
        final int newSex = checkSex;

        mProgressDialog.show();

        // Only the sex argument is set; the area and the other profile arguments are passed as
        // null.
        compositeSubscription.add(HttpApi.getInstance().getService().changeUserInfo(null, newSex, null,null,null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        mProgressDialog.dismiss();
                        if (resp.isSucc()) {

                            sex = newSex;
                            Intent data = new Intent();
                            data.putExtra(SEX_KEY, sex);
                            setResult(RESULT_OK, data);
                            ToastHelper.showToast(ChooseSexActivity.this, "Sex Changed");
                            ChooseSexActivity.this.finish();

                        } else {
                            ToastHelper.showToast(ChooseSexActivity.this, resp.getReturnMsg());
                            // An expired session also opens LoginActivity, leaving this screen in
                            // place underneath.
                            if (resp.isSessionExpired()) {
                                startActivity(new Intent(ChooseSexActivity.this, LoginActivity.class));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("",throwable);
                        mProgressDialog.dismiss();
                        ToastHelper.showToast(ChooseSexActivity.this, "Network error!");
                    }
                }));
    }
}
