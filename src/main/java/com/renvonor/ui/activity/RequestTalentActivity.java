/*
 * Shows the screen where a signed-in user applies to become a talent, choosing between a waiting
 * view and an application form. onCreate sends users without a stored login to LoginActivity and
 * shows a frozen notice for status 3. Otherwise it queries the server for the user's talent
 * requests and reads the first record's status to decide which layout to reveal. clickConfirm,
 * wired to the submit button, checks the form, folds the optional Instagram id into the
 * introduction and posts the request, closing the screen on success. Network calls run on an IO
 * thread and report back on the main thread through compositeSubscription from BaseActivity.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.TalentInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RequestTalentActivity extends BaseActivity {
    @BindView(R.id.req_talent_nav)
    NavigationBar reqTalentNav;
    @BindView(R.id.req_talent_name)
    EditText reqTalentName;
    @BindView(R.id.req_talent_mobile)
    EditText reqTalentMobile;
    @BindView(R.id.req_talent_id)
    EditText reqTalentId;
    @BindView(R.id.req_talent_intro)
    EditText reqTalentIntro;
    @BindView(R.id.req_talent_submit)
    Button reqTalentSubmit;
    @BindView(R.id.req_talent_wait)
    RelativeLayout reqTalentWaitLayout;
    @BindView(R.id.req_talent_request)
    LinearLayout reqTalentRequestLayout;
    @BindView(R.id.req_instagram)
    EditText reqInstagram;
    @BindView(R.id.req_talent_tip)
    TextView reqTalentTip;

    /**
     * Shown only while a submit is in flight. setCancelable is never called on it here, unlike on
     * the report screen.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Login read through SPUtil in onCreate; the query below uses its id.
     */
    private UserInfo userInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_request_talent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and back button are set before the login check, so they are configured even on
        // the path that finishes at once.
        reqTalentNav.titleTv.setText(getString(R.string.talent_request_title));
        reqTalentNav.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        reqTalentNav.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mProgressDialog = new ProgressDialog(this);
        userInfo = SPUtil.getUserLoginInfo(this);
        // Without a stored login the screen hands off to LoginActivity and finishes. The return
        // stops the code below from reading the id of a null userInfo.
        if(userInfo == null){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Status 3 shows the waiting layout with the frozen message and title instead of querying
        // the server, and the request form stays hidden.
        if(userInfo!=null && userInfo.getStatus()==3) {
            Logger.w("Talent has been frozen.");
            reqTalentWaitLayout.setVisibility(View.VISIBLE);
            reqTalentTip.setText(getString(R.string.talent_be_frozen));
            reqTalentNav.titleTv.setText(getString(R.string.talent_be_frozen_title));
        }else {
            // The numeric arguments 2, 0 and 1 are passed as they are, together with the user's
            // id. The response decides which single layout becomes visible.
            compositeSubscription.add(HttpApi.getInstance().getService().queryTalentRequest(2, 0, 1, userInfo.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<QueryResp<List<TalentInfo>>>() {
                        @Override
                        public void call(QueryResp<List<TalentInfo>> resp) {
                            // Only a successful reply whose first record has status 0 shows the
                            // waiting layout. An empty list, any other status, a failed reply or a
                            // thrown error all show the request form; for example, a first record
                            // with status 1 shows the form.
                            if (resp.isSucc()) {
                                if (resp.getRecord() != null && !resp.getRecord().isEmpty() && resp.getRecord().get(0).getStatus() == 0) {
                                    reqTalentWaitLayout.setVisibility(View.VISIBLE);
                                } else {
                                    reqTalentRequestLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                reqTalentRequestLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                            reqTalentRequestLayout.setVisibility(View.VISIBLE);
                        }
                    }));
        }
    }

    /**
     * Reports the screen view to analytics before calling super.
     */
    @Override
    protected void onResume() {
        GAUtil.sendScreen(getApplication(), "Request Talent");
        super.onResume();
    }

    @OnClick(R.id.req_talent_submit)
    public void clickConfirm(View view) {
        // Values are not trimmed. StringUtils.isBlank still rejects fields that hold only
        // whitespace, but accepted values are sent with their surrounding spaces.
        String name = reqTalentName.getText().toString();
        String identify = reqTalentId.getText().toString();
        String phone = reqTalentMobile.getText().toString();
        String intro = reqTalentIntro.getText().toString();
        if(StringUtils.isBlank(name) || StringUtils.isBlank(identify)
                || StringUtils.isBlank(phone) || StringUtils.isBlank(intro)){
            ToastHelper.showToast(this, "One or more field empty!");
            return;
        }
        String instagramId = reqInstagram.getText().toString();
        // The optional Instagram id is prepended to the introduction; for example, "abc" and
        // "Singer" give "Instagram: abc - Singer". A blank id leaves the introduction unchanged.
        if(StringUtils.isNotBlank(instagramId)){
            intro = "Instagram: "+instagramId+" - "+intro;
        }
        mProgressDialog.show();
        mProgressDialog.setMessage("Submit...");
        GAUtil.sendEvents(getApplication(), Category.Request_Talent, Action.CLICK);
        // Arguments go in the order id, introduction, phone, name, which differs from the order
        // the fields are read above.
        compositeSubscription.add(HttpApi.getInstance().getService().requestTalent(identify, intro, phone, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        // Every outcome closes the dialog. Only success finishes the screen;
                        // failure shows the server's message and leaves the form filled so the
                        // user can retry.
                        mProgressDialog.cancel();
                        if (resp.isSucc()){
                            GAUtil.sendEvents(getApplication(), Category.Request_Talent, Action.SUCCESS);
                            finish();
                        } else{
                            GAUtil.sendEvents(getApplication(), Category.Request_Talent, Action.FAILED);
                            ToastHelper.showToast(RequestTalentActivity.this, resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mProgressDialog.cancel();
                        ToastHelper.showToast(RequestTalentActivity.this, "Network error!");
                    }
                }));
    }
}
