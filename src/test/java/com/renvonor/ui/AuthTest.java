/*
 * Drives the sign-in screens end to end under Robolectric, against the test server supplied by
 * UiBase: password sign-in, sign-up, Twitter, Instagram and Facebook sign-in, the
 * forgotten-password mail and the password change. Each test builds a screen, fills its fields and
 * taps buttons found by text or id. It then checks what SPUtil stored (user, account, session id,
 * cookie), the toast or snackbar shown, and the activity started next. Each test makes its own
 * account with newName, register and signIn. Server answers are awaited with waitFor, while
 * refusals made on the screen itself are asserted straight after the tap.
 */
package com.renvonor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.ChangePasswordActivity;
import com.renvonor.ui.activity.ForgotPasswordActivity;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.SettingsActivity;
import com.renvonor.ui.activity.SignUpActivity;
import com.renvonor.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AuthTest extends UiBase {

    /**
     * setup() takes the activity through create, start and resume, so the views can be used at
     * once. Each call builds a fresh instance, which is how the test checks that a newly opened
     * screen is prefilled.
     */
    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void passwordSignInStoresUserAndSession() {
        String name = newName("si");
        UserInfo made = register(name, "rightpass1");
        SPUtil.saveJsessionId(app(), null); // a new session, not the one signed in by registering
        LoginActivity a = login();
        // byText yields null when no view shows that label, so a visible Hide label would mean the
        // password started out shown.
        assertNull("the password starts hidden, so no Hide", byText(a, R.string.label_bHidePass));
        ((EditText) a.findViewById(R.id.login_account)).setText(name);
        ((EditText) a.findViewById(R.id.login_password)).setText("wrongpass1");
        tap(byText(a, R.string.label_sign_in));
        // A wrong password must leave the screen open with nothing stored: no user, and the
        // activity not finishing.
        waitFor("the refusal", () -> snackbar(a) != null);
        assertEquals("Wrong account or password.", snackbar(a));
        assertNull(SPUtil.getUserLoginInfo(a));
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.login_password)).setText("rightpass1");
        tap(byText(a, R.string.label_sign_in));
        // Success finishes the screen with RESULT_OK, which the caller that started it for a
        // result reads.
        waitFor("signed in", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        UserInfo u = SPUtil.getUserLoginInfo(a);
        assertEquals(made.getId(), u.getId());
        assertEquals(name, SPUtil.getAccount(a));
        // The app cookie is the user id and the session id joined by an underscore; for example,
        // id 42 and session abc give 42_abc.
        assertEquals(u.getId() + "_" + SPUtil.getJsessionId(a), SPUtil.getCookieApp(a));
        // The screen opens with the last account filled in.
        assertEquals(name, ((EditText) login().findViewById(R.id.login_account)).getText().toString());
    }

    @Test
    public void signUpChecksFieldsThenOpensMain() {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        EditText account = (EditText) a.findViewById(R.id.regist_account);
        EditText password = (EditText) a.findViewById(R.id.regist_password);
        EditText email = (EditText) a.findViewById(R.id.regist_email);
        String name = newName("su12345");
        // Each row holds account, password, email and the expected toast. In order: 2 characters,
        // 16 characters, a 7-character password, an email with no dot after the at sign, and a
        // blank email. The last row shows that a space alone counts as empty rather than as a bad
        // address.
        String[][] refused = {
                {"ab", "goodpass1", "a@mail.example", "Username must contains 3 to 15 letters and numbers only with no space"},
                {name + "x", "goodpass1", "a@mail.example", "Username must contains 3 to 15 letters and numbers only with no space"},
                {name, "short12", "a@mail.example", "At least 8 characters please!"},
                {name, "goodpass1", "a@mail", "Invalid email address!"},
                {name, "goodpass1", " ", "One or more field empty!"}};
        for (String[] r : refused) {
            account.setText(r[0]);
            password.setText(r[1]);
            email.setText(r[2]);
            tap(a.findViewById(R.id.sign_up_btn));
            // The toast is asserted with no wait, so these checks must happen on the screen before
            // any request. The message names the inputs of the failing row.
            assertEquals(r[0] + "/" + r[1] + "/" + r[2], r[3], toast());
        }
        assertEquals(15, name.length());
        account.setText(name);
        password.setText("goodpass1");
        email.setText(name + "@mail.example");
        tap(a.findViewById(R.id.sign_up_btn));
        waitFor("signed up", a::isFinishing);
        UserInfo u = SPUtil.getUserLoginInfo(a);
        assertEquals(name, u.getAccount());
        // The test expects login type 1 for an account made by sign-up; the Twitter test expects
        // 4.
        assertEquals(1, u.getLoginType());
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Main, opened without any extra, checks the session and subscribes the user's own topic.
        MainActivity main = (MainActivity) start(next).get();
        // The home screen counts as shown once the fragment tagged footer exists. The user topic
        // is user_ followed by the id, for example user_42.
        waitFor("the user's topic and the home screen", () -> topics().contains("user_" + u.getId())
                && main.getSupportFragmentManager().findFragmentByTag("footer") != null);
        // The name is taken now: the server's refusal is shown and the screen stays.
        SignUpActivity b = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.regist_account)).setText(name.toUpperCase());
        ((EditText) b.findViewById(R.id.regist_password)).setText("goodpass1");
        ((EditText) b.findViewById(R.id.regist_email)).setText("other" + name + "@mail.example");
        tap(b.findViewById(R.id.sign_up_btn));
        waitFor("the refusal", () -> "This username is already taken.".equals(toast()));
        assertFalse(b.isFinishing());
    }

    @Test
    public void twitterSignInLinksTheSameUserEachTime() {
        LoginActivity a = login();
        tap(byText(a, R.string.label_sign_in_with_twitter));
        waitFor("signed in", a::isFinishing);
        UserInfo u = SPUtil.getUserLoginInfo(a);
        assertEquals(4, u.getLoginType());
        assertEquals(u.getId() + "_" + SPUtil.getJsessionId(a), SPUtil.getCookieApp(a));
        // Only the stored user is cleared. Signing in with Twitter again must give the same id, so
        // one Twitter identity maps to one account.
        SPUtil.saveUserLoginInfo(a, null);
        LoginActivity b = login();
        tap(byText(b, R.string.label_sign_in_with_twitter));
        waitFor("signed in again", b::isFinishing);
        assertEquals(u.getId(), SPUtil.getUserLoginInfo(b).getId());
    }

    @Test
    public void instagramSignInThroughOAuthPages() throws Exception {
        LoginActivity a = login();
        tap(byText(a, R.string.label_sign_in_with_instagram));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The OAuth page is a WebView somewhere inside the dialog, so the view tree is searched
        // for it.
        WebView page = find(d.getWindow().getDecorView(), WebView.class);
        // The web view's part: load the sign-in page and follow its redirect back to the app.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String redirect = c.getHeaderField("Location");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        assertFalse(d.isShowing());
        waitFor("signed in", a::isFinishing);
        UserInfo u = SPUtil.getUserLoginInfo(a);
        assertNotNull(u);
        // The token is kept: a later sign-in needs no page and gives the same user.
        SPUtil.saveUserLoginInfo(a, null);
        LoginActivity b = login();
        tap(byText(b, R.string.label_sign_in_with_instagram));
        waitFor("signed in again", b::isFinishing);
        assertEquals(u.getId(), SPUtil.getUserLoginInfo(b).getId());
    }

    @Test
    public void facebookSignInHandsOverToFacebookLogin() {
        LoginActivity a = login();
        tap(byText(a, R.string.label_sign_in_with_facebook));
        // Facebook login is started for a result. receiveResult below feeds a cancel back into the
        // login screen's result handling.
        Intent fb = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", fb.getComponent().getClassName());
        // Cancelled there: nobody is signed in and the screen stays.
        shadowOf(a).receiveResult(fb, Activity.RESULT_CANCELED, null);
        assertNull(SPUtil.getUserLoginInfo(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void forgotPasswordMailsANewOneForTheDrawnCode() {
        String name = newName("fp");
        register(name, "oldpass12");
        // The test expects the account made by register to carry this address.
        String mail = name + "@mail.test";
        LoginActivity l = login();
        tap(l.findViewById(R.id.forgot_password));
        // Forgotten password opens for a result from the login screen, and the test starts that
        // intent itself.
        ForgotPasswordActivity a = (ForgotPasswordActivity) start(shadowOf(l).getNextStartedActivityForResult().intent).get();
        EditText email = (EditText) a.findViewById(R.id.regist_email);
        email.setText("nobody");
        tap(byText(a, R.string.label_submit));
        // A malformed address is refused by snackbar before any captcha is shown.
        waitFor("the refusal", () -> "Invalid email address!".equals(snackbar(a)));

        email.setText(mail);
        tap(byText(a, R.string.label_submit));
        waitFor("the captcha", () -> captchaDialog() != null);
        Dialog captcha = captchaDialog();
        assertNotNull(((ImageView) captcha.findViewById(R.id.captchaImage)).getDrawable());
        // The server keeps the captcha code it drew for each session, so the code is read back
        // through this screen's session id. Appending 9 makes it certainly wrong.
        String code = server.captcha(SPUtil.getJsessionId(a));
        ((EditText) captcha.findViewById(R.id.regist_captcha)).setText(code + "9");
        tap(byText(captcha, R.string.label_submit));
        // A wrong code closes the dialog and shows the refusal as a snackbar on the screen behind
        // it.
        waitFor("the refusal", () -> !captcha.isShowing());
        assertEquals("Wrong verification code.", snackbar(a));

        tap(byText(a, R.string.label_submit));
        // The same dialog instance is waited on, so a new submit reuses that dialog with a new
        // image rather than building another.
        waitFor("a new captcha", captcha::isShowing);
        ((EditText) captcha.findViewById(R.id.regist_captcha)).setText(server.captcha(SPUtil.getJsessionId(a)));
        tap(byText(captcha, R.string.label_submit));
        waitFor("the mail", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Email sent!", shadowOf(sent).getMessage().toString());
        List<String> outbox = server.outbox();
        String last = outbox.get(outbox.size() - 1);
        assertTrue(last, last.startsWith(mail + "|Your new password is "));
        // Signing in before the dialog is dismissed proves the mailed password already works.
        signIn(name, last.substring(last.lastIndexOf(' ') + 1));
        tap(sent.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(a.isFinishing());
    }

    @Test
    public void changePasswordChecksFieldsThenChangesIt() {
        String name = newName("cp");
        register(name, "oldpass12");
        signIn(name, "oldpass12");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(s.findViewById(R.id.setting_change_psw));
        ChangePasswordActivity a = (ChangePasswordActivity) start(nextStarted()).get();
        EditText old = (EditText) a.findViewById(R.id.change_pwd_old);
        EditText pwd = (EditText) a.findViewById(R.id.change_pwd_new);
        EditText confirm = (EditText) a.findViewById(R.id.change_pwd_confirm);
        // Rows hold old, new and confirm passwords and the toast expected. A blank new password
        // counts as empty, 7 characters is too short, and differing entries do not match.
        String[][] refused = {
                {"oldpass12", " ", "newpass12", "One or more field empty!"},
                {"oldpass12", "new1234", "new1234", "Password should be atleast 8 Characters"},
                {"oldpass12", "newpass12", "newpass13", "Your entries do not match!"}};
        for (String[] r : refused) {
            old.setText(r[0]);
            pwd.setText(r[1]);
            confirm.setText(r[2]);
            tap(a.findViewById(R.id.change_pwd_submit));
            assertEquals(r[3], toast());
        }
        old.setText("wrongpass1");
        pwd.setText("newpass12");
        confirm.setText("newpass12");
        tap(a.findViewById(R.id.change_pwd_submit));
        waitFor("the refusal", () -> "The old password is wrong.".equals(toast()));
        // After the server refuses the old password, the new-password field is emptied.
        assertEquals("", pwd.getText().toString());

        old.setText("oldpass12");
        pwd.setText("newpass12");
        confirm.setText("newpass12");
        tap(a.findViewById(R.id.change_pwd_submit));
        waitFor("the change", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Change password success!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The service is called directly and blocking, to show the old password no longer signs
        // in.
        assertFalse(HttpApi.getInstance().getService().login(name, "oldpass12", null).toBlocking().first().isSucc());
        signIn(name, "newpass12");
    }

    /**
     * Searches every shown dialog rather than the latest one, since another dialog may have opened
     * after it. Only a showing dialog holding the captcha image counts; otherwise null.
     */
    private static Dialog captchaDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.captchaImage) != null) return d;
        }
        return null;
    }

    /**
     * Depth-first search that includes v itself. It returns the first match in child order, or
     * null when none is found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
