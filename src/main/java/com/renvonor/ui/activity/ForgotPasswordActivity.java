/*
 * Runs a two-step password recovery: the user enters an email, then types a captcha shown in a
 * dialog, and the server is asked to send a recovery email. clickEmailSubmit validates the email
 * and calls loadCode. loadCode downloads the captcha image and opens the dialog once the image
 * decodes. clickSubmit sends the email and captcha to forgotPassword. Success shows a
 * non-cancelable alert whose OK button closes the dialog and the screen. A server failure or
 * network error clears the captcha field and closes the dialog, so the user has to load a new
 * captcha. GA events mark showing, submitting, success and failure.
 */
package com.renvonor.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ForgotPasswordActivity extends BaseActivity {
	/**
	 * emailEdt belongs to the activity layout; captchaEdt belongs to the captcha dialog.
	 */
	private EditText emailEdt, captchaEdt;
	
	private NavigationBar mNavBar;
	private ProgressDialog mProgressDialog;
	private Dialog dialog;
	private ImageView captchaImg;
	/**
	 * The most recently decoded captcha image; it is replaced on each loadCode call.
	 */
	Bitmap bitmap;

	RelativeLayout emailmainLayout;
	RelativeLayout captchaMainView;
	public Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

	@Override
	protected int getLayoutResId() {
		return R.layout.ty_forgtpasswrd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialog is built once and reused for every captcha load; its views are looked up from
		// the dialog below, not from the activity layout.
		dialog = new Dialog(ForgotPasswordActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.captcha_dialog);
		dialog.setTitle("Captcha Dialog");

		captchaMainView=(RelativeLayout)findViewById(R.id.mainLayout);
		emailmainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
		
		mNavBar = (NavigationBar) findViewById(R.id.regist_navi_bar);			
		mNavBar.titleTv.setText(getString(R.string.txt_forgot_password));
		mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
		mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 finish();
				
			}
		});
		
		emailEdt = (EditText) findViewById(R.id.regist_email);
		captchaEdt = (EditText) dialog.findViewById(R.id.regist_captcha);
		captchaImg = (ImageView) dialog.findViewById(R.id.captchaImage);



		mProgressDialog = new ProgressDialog(this);
		// Logged once per creation, unlike the screen event sent on every resume.
		GAUtil.sendEvents(getApplication(), Category.Recover, Action.SHOW);
	}
	
	/**
	 * Bound through ForgotPasswordActivity_ViewBinding; the switch handles only the close button.
	 */
	@OnClick(R.id.close_button)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button:
			clickToClose();
			break;
		default:
			break;
		}
	}
	public void clickEmailSubmit(View view) {
		String email = emailEdt.getText().toString().trim();
		if ("".equals(email)) {
			showSnackBar(emailmainLayout, "Email field empty!");
		}
		else if (!email.contains("@") || !email.contains(".") ||  email.contains(" ")
				|| !isValidEmail(email)) {
			showSnackBar(emailmainLayout, "Invalid email address!");
		}
		else
		{
			// A valid email sends nothing yet; it only fetches the captcha, and the request itself
			// is sent from the dialog by clickSubmit.
			loadCode();
		}
	}

	public void clickToCloseDialog(View view) {
		if (dialog!=null){
			dialog.dismiss();
		}
	}
	/**
	 * The email is read again from the field, so any change made after the captcha loaded is what
	 * gets sent; here only the captcha is checked for emptiness.
	 */
	public void clickSubmit(View view) {
		String email = emailEdt.getText().toString().trim();
		String captcha = captchaEdt.getText().toString().trim();
		if ( "".equals(captcha)) {
			showSnackBar(captchaMainView, "captcha field empty!");
		} else {
			GAUtil.sendEvents(getApplication(), Category.Recover, Action.CLICK);
			mProgressDialog.show();
			mProgressDialog.setMessage("Submit...");
            compositeSubscription.add(HttpApi.getInstance().getService()
                    .forgotPassword(email,captcha)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResp>() {
						@Override
						public void call(BaseResp resp) {
							mProgressDialog.dismiss();
							if (resp.isSucc()) {
								GAUtil.sendEvents(getApplication(), Category.Recover, Action.SUCCESS);
								// The captcha dialog stays open under this alert until OK closes
								// it and then finishes the activity.
								AlertDialog myAlertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this).setMessage("Email sent!")
								     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								   public void onClick(DialogInterface arg0, int arg1) {
								    dialog.dismiss();
								    ForgotPasswordActivity.this.finish();
								   }
								  }).create();
								myAlertDialog.setCancelable(false);
								myAlertDialog.show();
								
							} else {
								GAUtil.sendEvents(getApplication(), Category.Recover, Action.FAILED);
								// The captcha is cleared and the dialog closed, so a retry needs
								// clickEmailSubmit or clickCode to fetch a fresh image.
								captchaEdt.setText("");
								dialog.dismiss();
								showSnackBar(captchaMainView, resp.getReturnMsg());
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							Logger.e("", throwable);
							mProgressDialog.dismiss();
							dialog.dismiss();
							captchaEdt.setText("");
							showSnackBar(captchaMainView, "Network error!");
						}
					}));

		}
	}
	/**
	 * Reloads the captcha; if the dialog is already open it only gets the new image.
	 */
	public void clickCode(View view){
		loadCode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//GA Screen Send
		GAUtil.sendScreen(getApplication(), "Forgot Password");
	}
	private void loadCode(){
		mProgressDialog.setMessage("Loading captcha...");
		mProgressDialog.show();
		// The reply is a raw ResponseBody whose bytes are decoded here as an image.
		compositeSubscription.add(HttpApi.getInstance().getStreamService().verifyCode()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ResponseBody>() {
					@Override
					public void call(ResponseBody body) {
						mProgressDialog.cancel();
						// decodeStream returns null when the bytes are not a readable image; the
						// body is closed after decoding in both cases.
						bitmap = BitmapFactory.decodeStream(body.byteStream());
						body.close();
						if (null != bitmap) {
							captchaImg.setImageBitmap(bitmap);
							// Shown only if not already open, so a reload from inside the dialog
							// just swaps the image.
							if(!dialog.isShowing())
								dialog.show();
						}else {
							showSnackBar(captchaMainView, "Network error!");
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e("", throwable);
						mProgressDialog.cancel();
						showSnackBar(captchaMainView, "Network error!");
					}
				}));
	}

	public void clickToClose() {
		super.onBackPressed();
		finish();
	}
	/**
	 * Short snackbar on the given view; callers pass one of the two layouts found by id in
	 * onCreate.
	 */
	public void showSnackBar(View view, String notify) {
		Snackbar.make(view, notify, Snackbar.LENGTH_SHORT).show();
	}
	public boolean isValidEmail(String email) {
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
		// find with the ^ and $ anchors still requires the whole string to match.
		return matcher.find();
	}
}
