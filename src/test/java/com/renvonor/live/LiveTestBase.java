package com.renvonor.live;

import com.renvonor.AppTest;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.entity.UserInfo;

/** Base of the live tests. */
public abstract class LiveTestBase extends AppTest {

    /** Logs in through the app's own HTTP service, so the app holds that user's session. */
    protected static UserInfo login(String account, String password) {
        UserInfo u = HttpApi.getInstance().getService().login(account, password, "000000000000000")
                .toBlocking().single().getRecord().getUserInfo();
        u.setLoginType(1);
        return u;
    }
}
