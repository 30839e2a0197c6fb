package com.renvonor.common;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvonor.AppTest;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.SPUtil;

import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests of messages, videos, push, Wi-Fi and logs: the stored login and config as the
 * app writes them after its own sign-in and config load, and a finger's tap on a list row.
 */
public abstract class FlowTest extends AppTest {

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a fresh account through the app's HttpApi and stores it as signed in, so the test owns its server state. */
    protected static UserInfo signUp() {
        String account = "t" + Long.toString(System.nanoTime() % 100000000000L, 36);
        SimpResp<LoginResult> resp = HttpApi.getInstance().getService()
                .register(account, "testpass1", account + "@example.com").toBlocking().first();
        assertTrue(resp.getReturnMsg(), resp.isSucc());
        UserInfo user = resp.getRecord().getUserInfo();
        user.setLoginType(1);
        SPUtil.saveUserLoginInfo(app(), user);
        return user;
    }

    /** The server's config, as LoadingActivity fetches it. */
    protected static ConfigInfo serverConfig() {
        SimpResp<ConfigInfo> resp = HttpApi.getInstance().getService().queryConfigs().toBlocking().first();
        assertTrue(resp.isSucc());
        return resp.getRecord();
    }

    /** Stores the config as LoadingActivity does after a successful load. */
    protected static void useConfig(ConfigInfo config) {
        SystemConfig.setConfigs(config);
        SPUtil.saveConfigInfo(app(), config);
        SPUtil.saveIsConfigLoaded(app(), true);
    }

    /** Lets a second of the main looper's clock pass, so posted layouts and scrolls run. */
    protected static void settle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** A tap of a finger on the row at position (touch-driven listeners see it). */
    protected static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        assertTrue("row " + position + " shown", row != null);
        tap(row);
    }

    /** The first shown TextView under root whose text is exactly text, or null. */
    protected static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
