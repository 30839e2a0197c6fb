package com.renvonor.live;

import android.app.Activity;
import android.view.View;

import com.galmeto.priralix.R;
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

    /** Taps a room's first-visit tips away, one after the other, as a new viewer does. */
    protected static void tapAwayTips(Activity room) {
        for (View tip = room.findViewById(R.id.first_tip); tip.isShown(); ) {
            tap(tip);
        }
    }
}
