/*
 * Follows app start from LoadingActivity: the route through SplashActivity to MainActivity, deep
 * links and pushes that open a room, a chat or sign-in, the splash ad, and the forced and optional
 * update dialogs. Each test builds LoadingActivity, sometimes with an intent. It then catches each
 * screen started next with nextStarted and starts it in turn with start. Delayed steps are driven
 * by moving the main looper clock forward with idleFor. A later nextStarted of null shows that
 * nothing else was started. Update tests change the server's app_android config and restore it in
 * finally.
 */
package com.renvonor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.CameraLiveActivity;
import com.renvonor.ui.activity.DirectMessageDetailActivity;
import com.renvonor.ui.activity.LoadingActivity;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartupTest extends UiBase {

    @Test
    public void loadingReachesMainWithRooms() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // A one-element array lets the lambda keep the intent it caught.
        final Intent[] next = new Intent[1];
        waitFor("the splash", () -> (next[0] = nextStarted()) != null);
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        start(next[0]);
        // Moves the main looper clock forward four seconds so the splash's delayed work runs.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor("the main screen", () -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = (MainActivity) start(next[0]).get();
        waitFor("rooms listed", () -> listed(main.getWindow().getDecorView()) > 0);
        // Once rooms are listed, the home tab must no longer show its loading view.
        assertFalse("no spinner over the loaded home tab", main.findViewById(R.id.loading_view).isShown());
    }

    @Test
    public void deepLinksAndPushesOpenTheRoom() {
        // Three link forms name a room: stream?v=, room?id=, and a number as the path. The third
        // case shows the path number beating a v parameter, giving 2003 rather than 2001.
        assertEquals(2001, roomOpenedBy(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.videoroom.example/stream?v=2001"))));
        assertEquals(2002, roomOpenedBy(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.videoroom.example/room?id=2002"))));
        assertEquals(2003, roomOpenedBy(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.videoroom.example/2003?v=2001"))));
        // A push names the room by the talentId extra, with type 0.
        assertEquals(2002, roomOpenedBy(new Intent().putExtra("talentId", "2002").putExtra("type", "0")));
        // A link to the user's own room opens the camera instead.
        String name = newName("own");
        register(name, "ownroom12");
        int own = signIn(name, "ownroom12").getId();
        // The link carries the signed-in user's own id.
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.videoroom.example/stream?v=" + own))).setup();
        Intent[] next = new Intent[1];
        waitFor("the camera", () -> (next[0] = nextStarted()) != null);
        assertEquals(CameraLiveActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void splashAdTapOpensItsRoomThenMain() {
        ActivityController<SplashActivity> splash = splashAfterLoading();
        tap(splash.get().findViewById(R.id.splash_poster));
        Intent room = nextStarted();
        // Tapping the poster opens room 2001 at once.
        assertEquals(MobileRoomLiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(Integer.valueOf(2001), ((RoomInfo) room.getSerializableExtra("intent_extra_roominfo")).getId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // While the room is on top, the splash's delay starts nothing.
        assertNull(nextStarted());
        // Back from the room, the main screen opens.
        splash.pause().resume();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashAdStaysOut() {
        ActivityController<SplashActivity> splash = splashAfterLoading();
        View screen = splash.get().getWindow().getDecorView();
        // A full back press, key down then up, finishes the splash.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Even after the delay runs, a splash left by back starts no main screen.
        assertNull(nextStarted());
    }

    /** The splash that the loading screen starts, started in turn. */
    private ActivityController<SplashActivity> splashAfterLoading() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent[] next = new Intent[1];
        waitFor("the splash", () -> (next[0] = nextStarted()) != null);
        return start(next[0]);
    }

    @Test
    public void chatPushOpensTheChatOrSignIn() {
        // A type 1 push carries its sender as JSON, and the opened screen receives that sender as
        // a UserInfo with id 2002.
        String sender = "{\"id\":2002,\"nickname\":\"Zawadi\"}";
        Intent push = new Intent().putExtra("type", "1").putExtra("sender", sender);
        Intent opened = mainOpens(push);
        // A guest gets the login screen carrying the sender; a signed-in user gets the chat with
        // the sender.
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Integer.valueOf(2002), ((UserInfo) opened.getSerializableExtra("intent_extra_userinfo")).getId());
        // The guest's session checks answer first: a late "expired" would sign out the user signed in below.
        long t = System.currentTimeMillis() + 1000;
        waitFor("the guest's checks answered", () -> System.currentTimeMillis() > t);
        String name = newName("push");
        register(name, "pushpass1");
        signIn(name, "pushpass1");
        opened = mainOpens(push);
        assertEquals(DirectMessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Integer.valueOf(2002), ((UserInfo) opened.getSerializableExtra("intent_extra_userinfo")).getId());
    }

    @Test
    public void forcedUpdateHoldsTheUser() {
        // The backslash and n stay two literal characters in the config. The dialog is expected to
        // show them as a CRLF line break.
        String old = server.setConfig("app_android", "1|1.7.0|x|Fixes\\nMore");
        try {
            LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.new_version) + " 1.7.0", text(d, R.id.alertTitle));
            assertEquals("Fixes\r\nMore", text(d, android.R.id.message));
            // A forced update can't be cancelled and has no negative button.
            assertFalse(shadowOf(d).isCancelable());
            assertFalse(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
            tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
            // The store link is built from the package name.
            assertEquals("market://details?id=" + a.getPackageName(), nextStarted().getDataString());
            assertTrue(d.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // The dialog stays, and nothing starts even after five seconds, so the user can't get
            // past it.
            assertNull(nextStarted());
        } finally {
            server.setConfig("app_android", old);
        }
    }

    @Test
    public void optionalUpdateLetsTheUserGoOn() {
        String old = server.setConfig("app_android", "0|1.6.10|x|Faster");
        try {
            ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c.get().getString(R.string.new_version) + " 1.6.10", text(d, R.id.alertTitle));
            tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals("market://details?id=" + c.get().getPackageName(), nextStarted().getDataString());
            // Back from the store, the app goes on.
            c.pause().resume();
            Intent[] next = new Intent[1];
            waitFor("the next screen", () -> (next[0] = nextStarted()) != null);
            assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());

            Robolectric.buildActivity(LoadingActivity.class).setup();
            // Waits for a dialog other than the first one, meaning the new loading screen's own
            // dialog.
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != d);
            // Declining the optional update also goes on to the splash.
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
            waitFor("the next screen", () -> (next[0] = nextStarted()) != null);
            assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            server.setConfig("app_android", old);
        }
    }

    /** The talent id of the room the app opens when started with this intent. */
    private static int roomOpenedBy(Intent intent) {
        // After starting the room, the loading screen must be finishing.
        LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the room", () -> (next[0] = nextStarted()) != null);
        assertEquals(MobileRoomLiveActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(a.isFinishing());
        return ((RoomInfo) next[0].getSerializableExtra("intent_extra_roominfo")).getId();
    }

    /** What the main screen opens on top of itself when the app starts from this push. */
    private static Intent mainOpens(Intent push) {
        Robolectric.buildActivity(LoadingActivity.class, push).setup();
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = nextStarted()) != null);
        // Loading may start the splash first or go straight to Main, so the splash case is run
        // through to Main before the check.
        if (next[0].getComponent().getClassName().equals(SplashActivity.class.getName())) {
            start(next[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            waitFor("the main screen", () -> (next[0] = nextStarted()) != null);
        }
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        start(next[0]);
        // Main starts its target as soon as it is started, so no wait is used here.
        Intent opened = nextStarted();
        assertNotNull(opened);
        return opened;
    }

    /**
     * Depth-first search that returns the count of the first shown ListView with an adapter and a
     * nonzero count. It returns 0 when there is none, so an empty list never ends the search.
     */
    private static int listed(View v) {
        if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null) return ((ListView) v).getAdapter().getCount();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                int n = listed(((android.view.ViewGroup) v).getChildAt(i));
                if (n > 0) return n;
            }
        }
        return 0;
    }
}
