/*
 * Exercises the app's HTTP client against the stub server. It checks how the session id and app
 * cookie are stored after sign-in, renewed when the stored session is gone, and kept after a
 * refused login. It also checks that an expired session clears the stored login and drops the
 * user's messaging topics while keeping the global one.
 */
package com.renvonor.common;

import static org.junit.Assert.*;

import com.renvonor.common.http.HttpApi;
import com.renvonor.common.http.HttpService;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.UiBase;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.SPUtil;

import org.junit.Test;

public class HttpApiTest extends UiBase {

    private static HttpService api() {
        return HttpApi.getInstance().getService();
    }

    @Test
    public void sessionCookiesFollowTheServer() throws Exception {
        String name = newName("ck");
        register(name, "cookies12");
        // Clearing the stored session first means the id read back below comes from this sign-in's
        // response.
        SPUtil.saveJsessionId(app(), null);
        UserInfo u = signIn(name, "cookies12");
        String session = SPUtil.getJsessionId(app());
        // The app cookie is the user id, an underscore and the session id, for example user 57
        // with session abc gives "57_abc".
        assertEquals(u.getId() + "_" + session, SPUtil.getCookieApp(app()));
        // The stored id is the server's session: the captcha drawn for it is the one the server keeps.
        HttpApi.getInstance().getStreamService().verifyCode().toBlocking().first().close();
        assertNotNull(server.captcha(session));
        assertEquals(session, SPUtil.getJsessionId(app()));

        // A session the server no longer knows: the app cookie signs the user back in, under a new id.
        SPUtil.saveJsessionId(app(), null);
        // With no session stored, success here shows that the app cookie alone restored the login.
        SimpResp<LoginResult> resp = api().checkLogin(1).toBlocking().first();
        assertTrue(resp.getReturnMsg(), resp.isSucc());
        assertEquals(u.getId(), resp.getRecord().getUserInfo().getId());
        assertFalse(SPUtil.getJsessionId(app()).isEmpty());
        assertNotEquals(session, SPUtil.getJsessionId(app()));
        // A refused sign-in keeps the app cookie.
        String cookie = SPUtil.getCookieApp(app());
        assertFalse(api().login(name, "wrongpass1", null).toBlocking().first().isSucc());
        assertEquals(cookie, SPUtil.getCookieApp(app()));
    }

    @Test
    public void expiredSessionSignsOut() {
        String name = newName("ex");
        register(name, "expired12");
        UserInfo u = signIn(name, "expired12");
        // Subscribing first lets the later wait see these topics removed, not merely absent.
        FCMUtil.subscribeGlobal(app());
        FCMUtil.subscribe(2002);
        waitFor("the topics", () -> topics().contains("talent_2002") && topics().contains("user_" + u.getId()));
        SPUtil.saveJsessionId(app(), null);
        SPUtil.saveCookieApp(app(), null);
        // With both the session and the app cookie cleared, the server cannot recognise the user.
        assertTrue(api().checkLogin(1).toBlocking().first().isSessionExpired());
        assertNull(SPUtil.getUserLoginInfo(app()));
        // Only the user's own topics are dropped, and the global topic stays subscribed.
        waitFor("the talent topics dropped", () -> !topics().contains("talent_2002") && !topics().contains("user_" + u.getId())
                && topics().contains("LiveBaze-global"));
    }
}
