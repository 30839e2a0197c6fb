/*
 * Lets a signed-in user report another user by sending free-text feedback with a contact to the
 * server. onCreate reads the reported user's id from the launching intent and pre-fills the
 * contact field from the stored login. clickFeedback then validates the fields, hides the form
 * card, shows a non-cancelable progress dialog and posts the report on an IO thread. The response
 * callbacks run on the main thread: success closes the screen, while failure restores the card so
 * the user can edit and retry.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReportActivity extends BaseActivity {

    @BindView(R.id.feedback_edittext)
    EditText mContentEdt;
    @BindView(R.id.feedback_contact_edittext)
    EditText mContactEdt;

    /**
     * Id of the reported user, taken from the intent extra. It is null when the extra is absent,
     * and is then written as "null" into the report text.
     */
    private Integer userID;
    private ProgressDialog mProgressDialog;

    private UserInfo userInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_setting_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, and an extra of another type makes this cast throw
        // ClassCastException.
        userID = (Integer) getIntent().getSerializableExtra("intent_extra_userid");
        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the dialog and tap send again while a request
        // is in flight; only the callbacks below close it.
        mProgressDialog.setCancelable(false);
        userInfo = SPUtil.getUserLoginInfo(this);
        // Email takes precedence over phone. Focus moves to the report text only when a contact
        // was filled in, since otherwise the user still has to type one.
        if(userInfo != null){
            if (StringUtils.isNotBlank(userInfo.getEmail())) {
                mContactEdt.setText(userInfo.getEmail());
                mContentEdt.requestFocus();
            } else if (StringUtils.isNotBlank(userInfo.getCellphone())) {
                mContactEdt.setText(userInfo.getCellphone());
                mContentEdt.requestFocus();
            }
        }
    }

    public void cancel(View v){
        finish();
    }

    public void clickFeedback(View v) {
        if(mContentEdt.getText().toString().trim().length() > 0) {
            UserInfo loginInfo = SPUtil.getUserLoginInfo(this);
            // Appends who is reported and who reports. For example, the text "  spam " with userID
            // 42 and login id 7 gives "spam Issue Regarding User: 42 Reported by 7".
            String content = mContentEdt.getText().toString().trim() + " Issue Regarding User: "+userID+" Reported by "+(loginInfo != null ? loginInfo.getId() : null);
            String contact = mContactEdt.getText().toString().trim();
            if (!"".equals(content) && !"".equals(contact)) {
                // The form card is hidden during the request and shown again on failure or network
                // error. It is not restored on success, since the screen finishes.
                findViewById(R.id.cardview2).setVisibility(View.INVISIBLE);
                GAUtil.sendEvents(getApplication(), Category.Feedback, Action.CLICK);
                mProgressDialog.setMessage("Sending...");
                mProgressDialog.show();

                // The subscription is added to compositeSubscription from BaseActivity.
                // subscribeOn moves the call off the main thread, and observeOn brings results
                // back so the callbacks can update views.
                compositeSubscription.add(HttpApi.getInstance().getService().feedback(contact, content)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<BaseResp>() {
                            @Override
                            public void call(BaseResp resp) {
                                mProgressDialog.cancel();
                                if (resp.isSucc()) {
                                    GAUtil.sendEvents(getApplication(), Category.Feedback, Action.SUCCESS);
                                    ToastHelper.showToast(ReportActivity.this, "Report successful.");
                                    finish();
                                } else {
                                    GAUtil.sendEvents(getApplication(), Category.Feedback, Action.FAILED);
                                    ToastHelper.showToast(ReportActivity.this, resp.getReturnMsg());
                                    findViewById(R.id.cardview2).setVisibility(View.VISIBLE);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                mProgressDialog.cancel();
                                ToastHelper.showToast(ReportActivity.this, "Network error!");
                                findViewById(R.id.cardview2).setVisibility(View.VISIBLE);
                            }
                        }));
            } else {
                ToastHelper.showToast(this, "One or more field empty!");
            }
        } else{
            ToastHelper.showToast(this, "Please enter the report!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Report");
    }
}
