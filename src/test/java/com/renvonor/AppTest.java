package com.renvonor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the app's tests: runs them under Robolectric with the stub server (AppTestRunner) and
 * waits for the app's background work the way a person waits for a screen.
 */
@RunWith(AppTestRunner.class)
@Config(application = AppTest.Host.class)
public abstract class AppTest {

    /**
     * The app on a host without Google's advertising-id service: binding to it fails, as on such a
     * device. The Facebook SDK asks for it from its own threads, through the application of the first
     * test, at any time: also while Robolectric sets up the next test's host, whose refusals a @Before
     * would declare too late. So that application refuses, for every test.
     */
    public static class Host extends TYApplication {
        @Override
        public boolean bindService(Intent service, ServiceConnection conn, int flags) {
            return !"com.google.android.gms.ads.identifier.service.START".equals(service.getAction())
                    && super.bindService(service, conn, flags);
        }
    }

    protected StubServer server;

    @Before
    public void setUpHost() {
        // Each test starts from the seed, with no room, session or connection left by another.
        AppTestRunner.resetServer();
        server = AppTestRunner.server();
        // A device plays any sound it is given (a room's dice roll plays one).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Library singletons outlive a test in this class loader, while the main looper's queue does
        // not: ButterKnife ignores taps until a posted task turns them back on, and the snackbar
        // queue keeps a snackbar whose timeout was dropped, holding back every later one.
        try {
            java.lang.reflect.Field f = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            f.setAccessible(true);
            f.setBoolean(null, true);
            f = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void endProcess() {
        // The next test is a new app start: its application sets the image loader up again.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
    }

    /** Signs in through the app's HttpApi and stores the user as LoginActivity does after a password login. */
    protected static UserInfo signIn(String account, String password) {
        SimpResp<LoginResult> resp = HttpApi.getInstance().getService()
                .login(account, password, PhoneUtil.getImei(RuntimeEnvironment.getApplication())).toBlocking().first();
        if (!resp.isSucc()) throw new AssertionError("sign-in refused: " + resp.getReturnMsg());
        UserInfo user = resp.getRecord().getUserInfo();
        user.setLoginType(1);
        SPUtil.saveUserLoginInfo(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /**
     * Runs the main looper until the condition holds, or fails after ten seconds; the app's clock
     * goes on with the real one meanwhile, so its delayed work runs as on a device.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A finger's tap: down and up at the middle of the view's shown part, sent to its window as the
     * screen sends it (so a view drawn over it takes the tap), after scrolling it into sight as a
     * person would; then the main looper runs what the tap posted.
     */
    protected static void tap(View v) {
        press(v, 0);
    }

    /** Taps a room's first-visit tips away, one after the other, as a new viewer does. */
    protected static void tapAwayTips(Activity room) {
        for (View tip = room.findViewById(R.id.first_tip); tip.isShown(); ) {
            tap(tip);
        }
    }

    /** A finger held on the view for that long, as tap() aims it; past the long-press timeout it is a long press. */
    protected static void press(View v, long heldMillis) {
        shadowOf(Looper.getMainLooper()).idle();
        if (!v.isShown()) throw new AssertionError("not shown: " + v);
        Rect r = new Rect();
        // A screen still filling in can move the view away again: the person looks once more.
        waitFor("on the screen: " + v, () -> {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            return v.getGlobalVisibleRect(r) && !r.isEmpty();
        });
        View window = v.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + heldMillis, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0);
        window.dispatchTouchEvent(down);
        if (heldMillis > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(heldMillis));
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // A list performs an item's click once the row has shown pressed for this long.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
    }

    /**
     * A finger drawn by (dx, dy) from the middle of the view's shown part, in five moves over 150 ms,
     * sent to its window as tap() sends; then the main looper runs what the swipe posted.
     */
    protected static void swipe(View v, float dx, float dy) {
        Rect r = new Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(r)) throw new AssertionError("not shown: " + v);
        View window = v.getRootView();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            float done = Math.min(i, 5) / 5f;
            MotionEvent e = MotionEvent.obtain(now, now + i * 25, action, r.exactCenterX() + dx * done, r.exactCenterY() + dy * done, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second passes and the screen draws a frame: a pager slides its pages only while it is drawn. */
    protected static void drawn(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View d = a.getWindow().getDecorView();
        d.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The next activity the app started, as the app started it. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
