package com.renvonor.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renvonor.AppTest;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** Helpers of the start-up, account and settings tests: the user's own account, views by text, push topics. */
public abstract class UiBase extends AppTest {

    @Before
    public void freshInstall() throws Exception {
        // The push host keeps topics per app install; every test starts as a fresh install.
        FirebaseInstanceId.getInstance().deleteInstanceId();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new account name (letters and digits, at most 15) no other test uses. */
    protected static String newName(String prefix) {
        return prefix + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** Registers an account through the app's HTTP service, as SignUpActivity does; its session is signed in. */
    protected static UserInfo register(String account, String password) {
        SimpResp<LoginResult> resp = HttpApi.getInstance().getService()
                .register(account, password, account + "@mail.test").toBlocking().first();
        assertTrue(resp.getReturnMsg(), resp.isSucc());
        return resp.getRecord().getUserInfo();
    }

    protected static Set<String> topics() {
        return FirebaseMessaging.getInstance().getSubscribedTopics();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The shown view whose text is the string resource, as the user finds it. */
    protected static View byText(Activity a, int stringId) {
        return byText(a.getWindow().getDecorView(), a.getString(stringId));
    }

    protected static View byText(Dialog d, int stringId) {
        return byText(d.getWindow().getDecorView(), d.getContext().getString(stringId));
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of a view of the dialog, as shown. */
    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown on the screen, or null. */
    protected static String snackbar(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null || !t.isShown() ? null : t.getText().toString();
    }
}
