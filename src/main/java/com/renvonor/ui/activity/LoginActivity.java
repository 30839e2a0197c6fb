/*
 * Runs the sign-in screen: a username and password form plus Facebook, Twitter, Instagram and
 * Google sign-in buttons. Password sign-in calls the login service directly. Each social flow
 * first gets a provider token and passes it to snsLogin with a type code: "1" Facebook, "2"
 * Twitter, "3" Google, "4" Instagram. On success both paths reach checkLogin, which fetches the
 * user record, stores it with a mapped login type and finishes with RESULT_OK. Provider SDKs
 * report back through onActivityResult, which forwards results to the Facebook callback manager
 * and the Twitter auth client. Network calls run on the IO scheduler, deliver on the main thread
 * and are held in compositeSubscription.
 */
package com.renvonor.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.galmeto.priralix.R;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.instagram.InstagramApp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own Facebook login callback, Graph request callback and Google client connection
 * listener, so those SDKs call straight back into the methods below.
 */
public class LoginActivity extends BaseActivity implements FacebookCallback, GraphRequest.Callback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Sent as request_visible_actions when getProfileInformation asks GoogleAuthUtil for a token.
     */
    private static final String ACTIVITIES_LOGIN =
            "http://schemas.google.com/AddActivity";
    private CallbackManager callbackManager;
    private InstagramApp instagramApp;

    /**
     * One dialog shared by every flow; each network step shows it, and whichever callback ends the
     * flow cancels it.
     */
    private ProgressDialog mProgressDialog;

    @BindView(R.id.login_account)
    EditText accountEdt;
    @BindView(R.id.login_password)
    EditText passwordEdt;
    @BindView(R.id.forgot_password)
    TextView forgotpass;

    @BindView(R.id.bShowPass)
    FrameLayout bShowPass;
    @BindView(R.id.bHidePass)
    FrameLayout bHidePass;

    /**
     * Set in onSuccess from the Facebook login result and read by onCompleted, which passes it to
     * snsLogin.
     */
    private String fbToken;

    /**
     * Built in onCreate, connected only when Google sign-in is clicked or a resolution returns,
     * and disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Receives results only because onActivityResult forwards every result to it.
     */
    private TwitterAuthClient mTwitterAuthClient;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the default typeface so the password field keeps the regular font while its
        // characters are masked.
        passwordEdt.setTypeface(Typeface.DEFAULT);
        passwordEdt.setTransformationMethod(new PasswordTransformationMethod());
        mProgressDialog = new ProgressDialog(this);
        GAUtil.sendEvents(getApplication(), Category.Login, Action.SHOW, "Username");
        // Prefills the last saved account and moves focus to the password, so a returning user
        // types only the password.
        String account = SPUtil.getAccount(this);
        if (StringUtils.isNotBlank(account)) {
            accountEdt.setText(SPUtil.getAccount(this));
            passwordEdt.requestFocus();
        }

        // Facebook delivers login results to this activity only after onActivityResult passes them
        // through this manager.
        callbackManager = CallbackManager.Factory.create();

        LoginManager
                .getInstance()
                .registerCallback(callbackManager, this);

        // Adds the Plus API with the profile and email scopes; connect is deferred until
        // clickGoogleLogin.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope("profile"))
                .addScope(new Scope("email"))
                .build();

        bShowPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation shows the password as plain text.
                passwordEdt.setTransformationMethod(null);
                bShowPass.setVisibility(View.GONE);
                bHidePass.setVisibility(View.VISIBLE);
                // Puts the cursor back at the end of the text after the transformation is swapped.
                passwordEdt.setSelection(passwordEdt.getText().length());
            }
        });

        bHidePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdt.setTransformationMethod(new PasswordTransformationMethod());
                bShowPass.setVisibility(View.VISIBLE);
                bHidePass.setVisibility(View.GONE);

                // Same cursor reset as in the show handler, now after masking is restored.
                passwordEdt.setSelection(passwordEdt.getText().length());
            }
        });

        mTwitterAuthClient = new TwitterAuthClient();
        instagramApp = new InstagramApp(this);
        // A successful Instagram authorization sends its access token to snsLogin as type "4"; a
        // failure only shows a toast.
        instagramApp.setListener(new InstagramApp.OAuthAuthenticationListener() {
            @Override
            public void onSuccess() {
                Logger.i("Instagram connect success...");
                snsLogin(instagramApp.getAccessToken(), "4");
            }

            @Override
            public void onFail(String error) {
                Logger.e("Instagram connect fail..." + error);
                ToastHelper.showToast(LoginActivity.this, "Sign in with Instagram failed! " + error);
            }
        });
    }

    /**
     * Request code 11; onActivityResult finishes this screen with RESULT_OK when sign-up returns
     * OK.
     */
    public void clickToSignUp(View v) {
        Intent it = new Intent(this, SignUpActivity.class);
        startActivityForResult(it, 11);
    }

    public void clickToClose(View v) {
        finish();
    }

    public void clickTwitterLogin(View view) {
        if (checkInternet()) {
            // The Twitter auth token object is serialized to JSON with Gson and sent as the token
            // string with type "2"; a failure is only logged.
            mTwitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    snsLogin(new Gson().toJson(result.data.getAuthToken()), "2");
                }

                @Override
                public void failure(TwitterException exception) {
                    Logger.e("Login with Twitter failure", exception);

                }
            });
        } else {
            // The snackbar is anchored on bHidePass only to find a parent view; the same holds for
            // the other snackbars here.
            Snackbar.make(bHidePass, "Network Error", Snackbar.LENGTH_LONG).show();
        }
    }

    public void clickInstagramLogin(View view) {
        if (checkInternet()) {
            // Reuses an Instagram token the app already holds and skips the OAuth screen; without
            // one, authorize() reports back through the listener set in onCreate.
            if (StringUtils.isNotBlank(instagramApp.getAccessToken())) {
                snsLogin(instagramApp.getAccessToken(), "4");
            } else {
                instagramApp.authorize();
            }
        } else {
            Snackbar.make(bHidePass, "Network Error", Snackbar.LENGTH_LONG).show();
        }
    }

    public void clickFbSignIn(View view) {
        if (checkInternet()) {
            GAUtil.sendEvents(getApplication(), Category.Social, Action.FACEBOOK, "Click");
            // Asks for email and public_profile; the outcome comes back through onSuccess,
            // onCancel or onError.
            LoginManager
                    .getInstance()
                    .logInWithReadPermissions(this,
                            Arrays.asList(
                                    "email",
                                    "public_profile"
                            ));
        } else {
            Snackbar.make(bHidePass, "Network Error", Snackbar.LENGTH_LONG).show();
        }
    }

    public void clickGoogleLogin(View view) {
        if (checkInternet()) {
            Logger.d("clickGoogleLogin...");
            GAUtil.sendEvents(getApplication(), Category.Social, Action.GOOGLE, "Click");
            // The dialog shows before connecting; onConnected then calls getProfileInformation,
            // while onConnectionFailed cancels the dialog.
            mProgressDialog.show();
            if (!googleApiClient.isConnected()) {
                Logger.d("is not Connected...");
                googleApiClient.connect();
            } else {
                Logger.d("isConnected...");
                getProfileInformation();
            }
        } else {
            Snackbar.make(bHidePass, "Network Error", Snackbar.LENGTH_LONG).show();
        }
    }

    public void clickForgotpassword(View view) {
        GAUtil.sendEvents(getApplication(), Category.Recover, Action.SHOW);
        // Request code 12; a RESULT_OK return only sets this screen's result and does not finish
        // it.
        Intent it = new Intent(this, ForgotPasswordActivity.class);
        startActivityForResult(it, 12);
    }

    public void clickSignIn(View view) {
        GAUtil.sendEvents(getApplication(), Category.Login, Action.CLICK, "Username");
        // Both values are trimmed, so input made only of whitespace counts as empty and gets the
        // fill-in message.
        final String account = accountEdt.getText().toString().trim();
        final String password = passwordEdt.getText().toString().trim();

        if ("".equals(account) || "".equals(password)) {
            Snackbar.make(bHidePass, "Username or Password Must be filled!", Snackbar.LENGTH_LONG).show();
        } else {
            mProgressDialog.show();
            mProgressDialog.setMessage("Sign in...");
            // Sends the account, password and device IMEI; the reply arrives on the main thread.
            compositeSubscription.add(HttpApi.getInstance().getService()
                    .login(account, password, PhoneUtil.getImei(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SimpResp<LoginResult>>() {
                        @Override
                        public void call(SimpResp<LoginResult> resp) {
                            mProgressDialog.cancel();
                            if (resp.isSucc()) {
                                // Saves the account only after success, which is what onCreate
                                // uses to prefill the field next time.
                                SPUtil.saveAccount(LoginActivity.this, account);
                                GAUtil.sendEvents(getApplication(), Category.Login, Action.SUCCESS, account);
                                final UserInfo userInfo = resp.getRecord().getUserInfo();
                                // Login type 1 marks a password sign-in; checkLogin("0") below
                                // sets the same value on the record it fetches.
                                userInfo.setLoginType(1);
                                SPUtil.saveUserLoginInfo(LoginActivity.this, userInfo);
                                checkLogin("0");
                                // FCM topic changes run on a plain thread so they stay off the
                                // main thread; the stored follow-notification flag picks between
                                // refreshing talents and unsubscribing from all.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.d("FCM Subscribe");
                                        if (SPUtil.getFollowNotification(LoginActivity.this)) {
                                            FCMUtil.refreshTalents(userInfo.getId(), LoginActivity.this);
                                        } else {
                                            FCMUtil.unsubscribeAll();
                                        }
                                    }
                                }).start();
                                // Finishes right away, without waiting for checkLogin's reply.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                Snackbar.make(bHidePass, resp.getReturnMsg(), Snackbar.LENGTH_LONG).show();
                                // Shows the server's message and reports the failure with the
                                // account name.
                                GAUtil.sendEvents(getApplication(), Category.Login, Action.FAILED, account);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mProgressDialog.cancel();
                            Snackbar.make(bHidePass, "Network error!", Snackbar.LENGTH_LONG).show();
                        }
                    }));
        }
    }

    @Override
    public void onSuccess(Object result) {
        mProgressDialog.show();
        com.facebook.login.LoginResult loginResult = (com.facebook.login.LoginResult) result;
        GraphRequest request = new GraphRequest(
                loginResult.getAccessToken(),
                "me");
        request.setCallback(this);
        request.executeAsync();

        fbToken = loginResult.getAccessToken().getToken();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook SDK consume its own result before the request codes are checked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 0 is the Google resolution started in onConnectionFailed; after a
                // successful fix the client reconnects and onConnected continues the flow.
                case 0:
                    googleApiClient.connect();
                    break;
                case 11:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 12:
                    setResult(Activity.RESULT_OK);
                    break;
            }
        }
        // The Twitter client sees every result, whatever the result code.
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCompleted(GraphResponse response) {
        snsLogin(fbToken, "1");
    }

    /**
     * Shared by the Facebook, Twitter, Instagram and Google flows. It skips the call once
     * isDestroy is set. On success it leaves the dialog open for checkLogin to cancel; on failure
     * it cancels the dialog and shows a toast.
     */
    private void snsLogin(String token, final String type) {
        if (!isDestroy) {
            mProgressDialog.show();
            mProgressDialog.setMessage("Sign in...");
            compositeSubscription.add(HttpApi.getInstance().getService()
                    .snsLogin(token, type, PhoneUtil.getImei(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SimpResp<LoginResult>>() {
                        @Override
                        public void call(SimpResp<LoginResult> resp) {
                            if (resp.isSucc()) {
                                checkLogin(type);
                            } else {
                                mProgressDialog.cancel();
                                ToastHelper.showToast(LoginActivity.this, resp.getReturnMsg());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                            mProgressDialog.cancel();
                            ToastHelper.showToast(LoginActivity.this, "Network error!");
                        }
                    }));
        }
    }

    /**
     * Calls checkLogin(1) on the service to fetch the current user record. It finishes with
     * RESULT_OK on success, on a failed response and on a network error alike; only a successful
     * response saves user info.
     */
    private void checkLogin(final String type) {
        compositeSubscription.add(HttpApi.getInstance().getService()
                .checkLogin(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<LoginResult>>() {
                    @Override
                    public void call(SimpResp<LoginResult> resp) {
                        mProgressDialog.cancel();
                        if (resp.isSucc()) {
                            final UserInfo userInfo = resp.getRecord().getUserInfo();
                            // Maps the snsLogin type code to the stored login type: "1" to 2, "3"
                            // to 3, "2" to 4, and the password sign-in code "0" to 1. Any other
                            // code, such as Instagram's "4", leaves the type the server returned.
                            if (type.equals("0")) {
                                userInfo.setLoginType(1);
                            } else if (type.equals("1")) {
                                userInfo.setLoginType(2);
                            } else if (type.equals("3")) {
                                userInfo.setLoginType(3);
                            } else if (type.equals("2")) {
                                userInfo.setLoginType(4);
                            }
                            SPUtil.saveUserLoginInfo(LoginActivity.this, userInfo);
                        }
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mProgressDialog.cancel();
                        Logger.e("", throwable);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.d("onConnectionFailed=" + connectionResult.toString());
        mProgressDialog.cancel();
        // Without a resolution, Google Play services shows its own error dialog, skipped while the
        // activity is finishing.
        if (!connectionResult.hasResolution()) {
            if (!isFinishing()) {
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                apiAvailability.getErrorDialog(this, connectionResult.getErrorCode(), 0).show();
            }
        } else {
            try {
                // Uses request code 0, which onActivityResult turns into a reconnect on RESULT_OK.
                connectionResult.startResolutionForResult(this, 0);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, it simply tries connecting again.
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.d("onConnected...");
        // Reached after the first connect, so the click that started the connect still gets a
        // profile and token.
        getProfileInformation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.d("onConnectionSuspended=" + cause);
    }

    private void getProfileInformation() {
        // A null person ends the flow with a toast instead of fetching a token.
        Person currentPerson = Plus.PeopleApi
                .getCurrentPerson(googleApiClient);
        if (currentPerson != null) {
            // GoogleAuthUtil.getToken blocks, so it runs on a worker thread and posts snsLogin
            // back to the UI thread.
            new Thread() {
                @Override
                public void run() {
                    String email = Plus.AccountApi.getAccountName(googleApiClient);
                    // The "oauth2:" prefix turns the space-separated scope list into an OAuth2
                    // token request.
                    String scopes = "oauth2:profile email";
                    final Bundle appActivities = new Bundle();
                    appActivities
                            .putString("request_visible_actions",
                                    ACTIVITIES_LOGIN);
                    try {
                        final String token = GoogleAuthUtil.getToken(LoginActivity.this, email, scopes, appActivities);
                        Logger.d("token received");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                snsLogin(token, "3");
                            }
                        });

                    } catch (GoogleAuthException | IOException e) {
                        Logger.e("", e);
                        mProgressDialog.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(LoginActivity.this, "Sorry! Sign in failed");
                            }
                        });
                    }
                }
            }.start();
        } else {
            Logger.e("Plus.PeopleApi.getCurrentPerson return null.");
            mProgressDialog.cancel();
            ToastHelper.showToast(this, "Person information is null!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Sign In");
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it is not left attached to a destroyed window.
        mProgressDialog.dismiss();
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Counts a network that is still connecting as available; with no active network,
     * getActiveNetworkInfo returns null and this returns false.
     */
    public boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
