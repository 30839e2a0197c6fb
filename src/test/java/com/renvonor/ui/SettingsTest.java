/*
 * Checks the Settings screen and the screens it opens: update check, sign-out, notification
 * switches and feedback. Tests reach Settings through settings(), which waits for the config
 * answer. That answer also drives the Wi-Fi row and the update dialog. Tests that change server
 * config through server.setConfig put back the returned old value in a finally block, so later
 * tests see the usual config. Topic subscriptions are read through topics() and awaited, because
 * they change in the background.
 */
package com.renvonor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.FeedbackActivity;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.activity.SettingNotificationActivity;
import com.renvonor.ui.activity.SettingsActivity;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.SPUtil;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends UiBase {

    /** The settings screen, once its config request (which also renews the session cookie) is answered. */
    private static SettingsActivity settings() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The wait is a fixed half second of wall-clock time rather than a view change, so the
        // config answer must arrive within it.
        long t = System.currentTimeMillis() + 500;
        waitFor("the config answered", () -> System.currentTimeMillis() > t);
        return s;
    }

    @Test
    public void checkForUpdateComparesWithTheInstalledVersion() {
        SettingsActivity s = settings();
        tap(s.findViewById(R.id.setting_update));
        // Under the usual config the installed version counts as the latest.
        waitFor("the answer", () -> s.getString(R.string.latest_version).equals(toast()));
        // As plain strings, 1.10.0 sorts before 1.5.9. A dialog for 1.10.0 but none for 1.5.9
        // therefore rules out a plain string comparison of versions.
        String old = server.setConfig("app_android", "0|1.10.0|x|Faster");
        String wifi = server.setConfig("wifi_support", "0");
        try {
            tap(s.findViewById(R.id.setting_update));
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(s.getString(R.string.new_version) + " 1.10.0", text(d, R.id.alertTitle));
            // The negative button of the optional update only dismisses the dialog.
            tap(d.getButton(DialogInterface.BUTTON_NEGATIVE));
            assertFalse(d.isShowing());
            server.setConfig("app_android", "1|1.5.9|x|Older");
            // Clears earlier toasts so the wait below cannot be met by the toast from the first
            // check.
            ShadowToast.reset();
            tap(s.findViewById(R.id.setting_update));
            waitFor("the answer", () -> s.getString(R.string.latest_version).equals(toast()));
            // No new dialog was built for the older version.
            assertSame(d, ShadowDialog.getLatestDialog());
            // The Wi-Fi row follows the config.
            assertEquals(View.VISIBLE, s.findViewById(R.id.setting_wifi).getVisibility());
            SettingsActivity again = settings();
            waitFor("the Wi-Fi row", () -> again.findViewById(R.id.setting_wifi).getVisibility() == View.GONE);
        } finally {
            server.setConfig("app_android", old);
            server.setConfig("wifi_support", wifi);
        }
    }

    @Test
    public void signOutForgetsUserSessionAndTopics() {
        String name = newName("so");
        register(name, "signout12");
        UserInfo u = signIn(name, "signout12");
        // Subscribes the global topic and talent 2002 so that sign-out has topics of every kind to
        // drop.
        FCMUtil.subscribeGlobal(app());
        FCMUtil.subscribe(2002);
        waitFor("the topics", () -> topics().contains("talent_2002") && topics().contains("user_" + u.getId()));
        SettingsActivity s = settings();
        Button operate = (Button) s.findViewById(R.id.setting_logout);
        assertEquals(s.getString(R.string.txt_sign_out), operate.getText().toString());
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_change_psw_layout).getVisibility());

        tap(operate);
        // Finishing and forgetting the user happen at once on the tap. Cookies and topics are
        // cleared later, so they are awaited.
        assertTrue(s.isFinishing());
        assertNull(SPUtil.getUserLoginInfo(s));
        waitFor("the cookies cleared", () -> StringUtils.isBlank(SPUtil.getCookieApp(s)) && StringUtils.isBlank(SPUtil.getJsessionId(s)));
        waitFor("the talent topics dropped", () -> !topics().contains("talent_2002") && !topics().contains("user_" + u.getId()));
        // Sign-out keeps the global topic while dropping the talent and user topics.
        waitFor("the global topic kept", () -> topics().contains("LiveBaze-global"));
        // The server session itself has ended, not only the local copy.
        assertTrue(HttpApi.getInstance().getService().checkLogin(1).toBlocking().first().isSessionExpired());

        SettingsActivity out = settings();
        operate = (Button) out.findViewById(R.id.setting_logout);
        // Signed out, the same button reads Sign In, change password is hidden, and a tap opens
        // the login screen for a result.
        assertEquals(out.getString(R.string.txt_sign_in), operate.getText().toString());
        assertEquals(View.GONE, out.findViewById(R.id.setting_change_psw_layout).getVisibility());
        tap(operate);
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void notificationSwitchesChangeTopics() {
        String name = newName("nt");
        register(name, "notify123");
        UserInfo u = signIn(name, "notify123");
        // Following talent 2002 through the service gives the follow switch a talent topic to
        // restore.
        assertTrue(HttpApi.getInstance().getService().follow(2002).toBlocking().first().isSucc());
        SettingsActivity s = settings();
        tap(s.findViewById(R.id.setting_notification));
        SettingNotificationActivity a = (SettingNotificationActivity) start(nextStarted()).get();
        Switch follow = (Switch) a.findViewById(R.id.notify_follow_switch);
        Switch vip = (Switch) a.findViewById(R.id.notify_vip_switch);
        Switch system = (Switch) a.findViewById(R.id.notify_system_switch);
        assertTrue(follow.isChecked() && vip.isChecked() && system.isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.subsLL).getVisibility());

        FCMUtil.subscribeGlobal(a);
        waitFor("the topics", () -> topics().contains("user_" + u.getId()));
        tap(follow);
        assertFalse(SPUtil.getFollowNotification(a));
        // Turning follow off drops every topic, the global and user topics included, and turning
        // it on brings all three back.
        waitFor("every topic dropped", () -> topics().isEmpty());
        tap(follow);
        assertTrue(SPUtil.getFollowNotification(a));
        waitFor("the followed talent's topic", () -> topics().contains("talent_2002")
                && topics().contains("LiveBaze-global") && topics().contains("user_" + u.getId()));

        tap(vip);
        assertFalse(SPUtil.getTopNotification(a));
        waitFor("the VIP topic dropped", () -> !topics().contains("vip-talent"));
        tap(vip);
        assertTrue(SPUtil.getTopNotification(a));
        waitFor("the VIP topic", () -> topics().contains("vip-talent"));

        tap(system);
        assertFalse(SPUtil.getSystemNotification(a));
        tap(system);
        assertTrue(SPUtil.getSystemNotification(a));
        // Only after system is switched back on is the global topic awaited.
        waitFor("the global topic", () -> topics().contains("LiveBaze-global"));
    }

    @Test
    public void feedbackReachesTheServer() {
        String name = newName("fb");
        UserInfo u = registerAndSignIn(name);
        FeedbackActivity a = feedback();
        EditText contact = (EditText) a.findViewById(R.id.feedback_contact_edittext);
        // The contact field starts with the account's email.
        assertEquals(name + "@mail.test", contact.getText().toString());
        tap(byText(a, R.string.label_send));
        // Empty content is refused on the screen at once, with no request.
        assertEquals("One or more field empty!", toast());
        ((EditText) a.findViewById(R.id.feedback_edittext)).setText("The chat scrolls too fast " + name);
        tap(byText(a, R.string.label_send));
        waitFor("sent", a::isFinishing);
        assertEquals("Feedback successful.", toast());
        String rows = server.rows("feedback");
        // The stored row must hold contact, content and userId in this order and with these
        // values.
        assertTrue(rows, rows.contains("\"contact\":\"" + name + "@mail.test\",\"content\":\"The chat scrolls too fast " + name
                + "\",\"userId\":" + u.getId()));
    }

    @Test
    public void longFeedbackReachesTheServerWhole() {
        String name = newName("fl");
        registerAndSignIn(name);
        FeedbackActivity a = feedback();
        // 165 copies of a 51-character sentence make 8415 characters before the name. The check
        // needs the whole text stored, not cut short.
        String text = StringUtils.repeat("The chat scrolls too fast when many gifts come in. ", 165) + name;
        ((EditText) a.findViewById(R.id.feedback_edittext)).setText(text);
        tap(byText(a, R.string.label_send));
        waitFor("sent", a::isFinishing);
        assertEquals("Feedback successful.", toast());
        assertTrue(server.rows("feedback").contains("\"content\":\"" + text + "\""));
    }

    /**
     * Every feedback test account shares this password; only the name differs.
     */
    private static UserInfo registerAndSignIn(String name) {
        register(name, "feedback1");
        return signIn(name, "feedback1");
    }

    /** The feedback screen, opened from Settings. */
    private static FeedbackActivity feedback() {
        // Settings starts Feedback, and the test starts that intent itself.
        tap(settings().findViewById(R.id.setting_feedback));
        return (FeedbackActivity) start(nextStarted()).get();
    }

    @Test
    public void notificationSwitchesWhenSignedOut() {
        SettingNotificationActivity a = Robolectric.buildActivity(SettingNotificationActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.subsLL).getVisibility());
        // Signed out, both the subscription section and the direct message row are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.DM_LL).getVisibility());
        Switch follow = (Switch) a.findViewById(R.id.notify_follow_switch);
        tap(follow);
        // Two taps return the switch to on, and the setting is still stored while signed out.
        tap(follow);
        assertTrue(SPUtil.getFollowNotification(a));
    }
}
