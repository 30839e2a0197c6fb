/*
 * Collects feedback text and a contact value and posts both to the server's feedback endpoint.
 * onCreate uses the @BindView fields right after super.onCreate, so they must already be bound by
 * then. It also fills the contact field from the stored login, using the email, or the phone
 * number when the email is blank. clickFeedback requires both fields to be non-empty after
 * trimming, then logs a GA click event. It shows a progress dialog and sends the request on an IO
 * thread, handling the reply on the main thread; success and failure each log their own GA event.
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
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseActivity {

	@BindView(R.id.feedback_nav_bar)
	NavigationBar mNavBar;

	@BindView(R.id.feedback_edittext)
	EditText mContentEdt;
	@BindView(R.id.feedback_contact_edittext)
	EditText mContactEdt;
	/**
	 * Stored login info, or null when none is saved; it is only read in onCreate.
	 */
	private UserInfo userInfo;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.ty_setting_feedback;
	}
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so only the response or error callback closes it.
        mProgressDialog.setCancelable(false);

		mNavBar.titleTv.setText(getString(R.string.more_setting_feedback));
		mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
		mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		userInfo = SPUtil.getUserLoginInfo(this);
		if(userInfo!=null)
		{
			// Email takes priority over phone; when both are blank the contact field stays empty
			// and focus is not moved.
			if(StringUtils.isNotBlank(userInfo.getEmail()))
			{
				mContactEdt.setText(userInfo.getEmail());
				// The contact is already filled, so focus goes to the message field.
				mContentEdt.requestFocus();
			}else if(StringUtils.isNotBlank(userInfo.getCellphone()))
			{
				mContactEdt.setText(userInfo.getCellphone());
				mContentEdt.requestFocus();
			}
		}

	}
	
	public void clickFeedback(View view) {
		String content = mContentEdt.getText().toString().trim();
		String contact = mContactEdt.getText().toString().trim();
		
		// If either field is empty after trimming, the send stops with a toast and no GA event is
		// logged.
		if ("".equals(content) || "".equals(contact)) {
			ToastHelper.showToast(this, "One or more field empty!");
		} else {

			GAUtil.sendEvents(getApplication(), Category.Feedback, Action.CLICK);
			// The message is set on each send, before the dialog is shown.
			mProgressDialog.setMessage("Sending...");
			mProgressDialog.show();

			compositeSubscription.add(HttpApi.getInstance().getService()
					.feedback(contact, content)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<BaseResp>() {
						@Override
						public void call(BaseResp resp) {
							mProgressDialog.cancel();
							if (resp.isSucc()) {
								GAUtil.sendEvents(getApplication(), Category.Feedback, Action.SUCCESS);
								ToastHelper.showToast(FeedbackActivity.this, "Feedback successful.");
								// The screen closes only on success; on a server failure the typed
								// text stays so the user can resend.
								finish();
							} else {
								GAUtil.sendEvents(getApplication(), Category.Feedback, Action.FAILED);
								ToastHelper.showToast(FeedbackActivity.this, resp.getReturnMsg());
							}

						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							Logger.e("", throwable);
							// Closing the dialog here lets the user send again after a network
							// error.
							mProgressDialog.cancel();
							ToastHelper.showToast(FeedbackActivity.this, "Network error!");
						}
					}));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// GA Screen Send
		GAUtil.sendScreen(getApplication(), "Feedback");
	}
}
