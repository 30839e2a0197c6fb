/*
 * Runs Instagram's authorization-code sign-in inside the app. authorize() builds the authorize URL
 * from host() and shows it in a full-screen WebView dialog, and OAuthWebViewClient passes each
 * navigation to handleRedirect. A navigation to REDIRECT_URI closes the dialog, then either hands
 * the code to requestAccessToken, which posts it with the client credentials on a new thread, or
 * reports the error. The token and user fields are committed to preferences before success is
 * posted, so getAccessToken already returns the new token when onSuccess runs. Every outcome goes
 * through mainHandler to whichever listener is set at that moment.
 */
package com.renvonor.common.instagram;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvonor.util.Logger;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instagram sign-in (OAuth 2 authorization code flow). authorize() opens the sign-in page in a
 * WebView dialog; when Instagram redirects to REDIRECT_URI with a code, the code is exchanged for
 * an access token on a background thread, the token is kept in SharedPreferences and the listener
 * is told on the main thread.
 *
 * <p>The service host is read from the Java system property "instagram.host" (default
 * https://api.instagram.com):
 * <ul>
 * <li>GET  &lt;host&gt;/oauth/authorize?client_id=..&amp;redirect_uri=..&amp;response_type=code, which ends
 * in a redirect to redirect_uri?code=.. (or ?error=..&amp;error_description=..);</li>
 * <li>POST &lt;host&gt;/oauth/access_token, form fields client_id, client_secret, grant_type
 * (authorization_code), redirect_uri, code; answer {"access_token":"..","user":{"id":..,
 * "username":"..","full_name":"..","profile_picture":".."}}.</li>
 * </ul>
 */
public class InstagramApp {

    /**
     * Both callbacks run on the main thread; onFail gets the server's or WebView's message, a
     * fixed fallback text, or an exception message, which may be null.
     */
    public interface OAuthAuthenticationListener {
        void onSuccess();

        void onFail(String error);
    }

    /**
     * Name of the Java system property that overrides the service host; host() reads it on every
     * call, so it only needs to be set before the request that should use it.
     */
    private static final String HOST_PROPERTY = "instagram.host";
    private static final String DEFAULT_HOST = "https://api.instagram.com";

    private static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    /**
     * The callback is recognized by a prefix match on this string in handleRedirect and is sent
     * again in the token request, so both uses must agree.
     */
    private static final String REDIRECT_URI = "http://www.videoroom.example/instagram/callback";

    /**
     * Preference file and keys for the stored sign-in; the three user keys are written only when
     * the token answer contains a user object.
     */
    private static final String SP_NAME = "sp_name_instagram";
    private static final String SP_KEY_ACCESS_TOKEN = "sp_key_access_token";
    private static final String SP_KEY_USER_ID = "sp_key_user_id";
    private static final String SP_KEY_USERNAME = "sp_key_username";
    private static final String SP_KEY_NAME = "sp_key_name";

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Lets the token thread deliver listener callbacks on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OAuthAuthenticationListener listener;
    /**
     * The dialog currently showing the sign-in page; it is null once a redirect has been handled,
     * which handleRedirect uses to ignore a repeat of the same redirect.
     */
    private Dialog dialog;

    public InstagramApp(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void setListener(OAuthAuthenticationListener listener) {
        this.listener = listener;
    }

    /**
     * The token of the last successful sign-in, or null.
     */
    public String getAccessToken() {
        return preferences.getString(SP_KEY_ACCESS_TOKEN, null);
    }

    /**
     * Shows the Instagram sign-in page. The outcome reaches the listener.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void authorize() {
        // Client id and redirect URI are percent-encoded with Uri.encode because they are placed
        // into the query string.
        String url = host() + "/oauth/authorize?client_id=" + Uri.encode(CLIENT_ID)
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&response_type=code";

        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new OAuthWebViewClient());

        // A second authorize() call closes the earlier dialog first, so only one sign-in page is
        // on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
        // Setting the window layout after show() makes the dialog fill the screen; getWindow can
        // return null, hence the check.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        webView.loadUrl(url);
    }

    /**
     * Handles a URL the sign-in page navigates to. True when it is the redirect, which ends the
     * dialog.
     */
    private boolean handleRedirect(String url) {
        // Any other URL, including the sign-in pages themselves, returns false and loads normally.
        if (url == null || !url.startsWith(REDIRECT_URI)) {
            return false;
        }
        // Both shouldOverrideUrlLoading and onPageStarted may see the same redirect; the second
        // call finds dialog null and stops here, so no second token request is made.
        if (dialog == null) {
            // this redirect was already handled
            return true;
        }
        // The dialog is closed before the query is read, so it also closes when the callback
        // carries an error.
        dismissDialog();
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        if (StringUtils.isNotBlank(code)) {
            requestAccessToken(code);
        } else {
            // error_description is preferred, then error, then a fixed text; for example,
            // ?error=access_denied with no description reports access_denied.
            String error = uri.getQueryParameter("error_description");
            if (StringUtils.isBlank(error)) {
                error = uri.getQueryParameter("error");
            }
            fail(StringUtils.isBlank(error) ? "Authorization failed" : error);
        }
        return true;
    }

    private void requestAccessToken(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(host() + "/oauth/access_token")
                            .post(new FormBody.Builder()
                                    .add("client_id", CLIENT_ID)
                                    .add("client_secret", CLIENT_SECRET)
                                    .add("grant_type", "authorization_code")
                                    .add("redirect_uri", REDIRECT_URI)
                                    .add("code", code)
                                    .build())
                            .build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // An empty body becomes an empty JSON object, so an error status with no
                    // content still reaches the failure branch and reports, for example, HTTP 400.
                    String body = response.body() == null ? "" : response.body().string();
                    JSONObject json = StringUtils.isBlank(body) ? new JSONObject() : new JSONObject(body);
                    String token = json.optString("access_token", null);
                    // A successful status without a token also counts as failure, and its
                    // error_message is used when present.
                    if (!response.isSuccessful() || StringUtils.isBlank(token)) {
                        String error = json.optString("error_message", null);
                        fail(StringUtils.isBlank(error) ? "HTTP " + response.code() : error);
                        return;
                    }
                    // One editor collects the token and the user fields so they are written in a
                    // single commit.
                    SharedPreferences.Editor editor = preferences.edit().putString(SP_KEY_ACCESS_TOKEN, token);
                    JSONObject user = json.optJSONObject("user");
                    if (user != null) {
                        editor.putString(SP_KEY_USER_ID, user.optString("id"))
                                .putString(SP_KEY_USERNAME, user.optString("username"))
                                .putString(SP_KEY_NAME, user.optString("full_name"));
                    }
                    // commit() writes synchronously on this background thread before success is
                    // posted, so the token can be read as soon as onSuccess runs.
                    editor.commit();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    // A body that is not JSON arrives here as a JSONException, as do network
                    // errors as IOException; the listener gets the exception's message.
                    Logger.e("Instagram access token request failed", e);
                    fail(e.getMessage());
                }
            }
        }).start();
    }

    private void fail(final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * The property value is trimmed and its trailing slashes removed, so a value ending in "//"
     * still gives a single slash before "/oauth/...".
     */
    private static String host() {
        String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST).trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    private class OAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the redirect; other URLs fall back to
            // the default handling.
            return handleRedirect(url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // some systems load a redirect without asking shouldOverrideUrlLoading
            if (handleRedirect(url)) {
                // The callback page has nothing to show, so its load is stopped once handled.
                view.stopLoading();
                return;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error on the callback URL does not count as a sign-in failure, because
            // handleRedirect has already dealt with that URL.
            if (failingUrl != null && failingUrl.startsWith(REDIRECT_URI)) {
                return;
            }
            // Any other page error closes the dialog and reports the WebView's description to the
            // listener.
            dismissDialog();
            fail(description);
        }
    }
}
