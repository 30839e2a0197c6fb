/*
 * Drives a talent's broadcast end to end against the stub server. A start button on the camera
 * screen enables once the room socket connects. Pressing it marks the user as streaming, tells a
 * separate CometClient viewer that the room is live, and pushes video and audio frames to the stub
 * ingest, while the viewer's chat and gift appear on the talent's screen. Pressing again ends the
 * show. The hardware comes from Robolectric shadows set up before each test and cleared after, and
 * further tests cover the push engine's reconnect and the login prompt for a logged-out user.
 */
package com.renvonor.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.engine.push.PushParam;
import com.galmeto.priralix.R;
import com.renvonor.common.pushlive.PushManager;
import com.renvonor.ui.activity.CameraLiveActivity;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;

import net.priralix.socket.CometClient;
import net.priralix.socket.MessageReceiver;
import net.priralix.socket.message.Message;
import net.priralix.socket.message.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Going live: a talent (baraka, 2003) goes live from the footer while a viewer (brian) is in the room. */
public class GoLiveTest extends LiveTestBase {

    /**
     * Stream path of talent 2003: the viewer's play URL must end with it, and the stub counts
     * ingest frames under it.
     */
    private static final String STREAM = "/live/2003";
    private final Application app = RuntimeEnvironment.getApplication();
    private CometClient viewer;
    private ActivityController<CameraLiveActivity> live;

    @Before
    public void setUpDevice() {
        // Granted up front so the screen can open the camera and the microphone without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a single front-facing camera at index 0.
        ShadowCamera.addCameraInfo(0, front);
        // the microphone gives silence at the pace of real time
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps as long as the bytes would take at 16-bit samples, size / (rate ×
                    // channels × 2) seconds; for example 4096 bytes at 44100 Hz mono gives 46 ms.
                    Thread.sleep(size * 1000L / (record.getSampleRate() * record.getChannelCount() * 2));
                } catch (InterruptedException e) {
                    // When interrupted, reports no bytes read.
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        if (viewer != null) viewer.close();
        // Runs the rest of the screen's lifecycle so its teardown code executes before the next
        // test.
        if (live != null) live.pause().stop().destroy();
        // The audio source is static shadow state, so it is cleared for the next test.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void talentGoesLiveFromFooterAndViewerWatchesChatsAndGifts() {
        // Only the talent's login is stored, so the app runs as the talent, and the viewer uses
        // its own auth code.
        String viewerKey = login("brian", "brianpass1").getAuthCode();
        SPUtil.saveUserLoginInfo(app, login("baraka", "barakapass1"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        waitFor("the footer", () -> main.findViewById(R.id.footer_get_live) != null);
        tap(main.findViewById(R.id.footer_get_live));
        Intent next;
        // Drains started intents up to the CameraLiveActivity one, skipping screens the main
        // activity opened earlier; null means it never started.
        while ((next = nextStarted()) != null && !CameraLiveActivity.class.getName().equals(next.getComponent().getClassName())) {
            // earlier screens the main screen opened
        }
        assertNotNull("the footer opens the talent's own room", next);
        // The screen is built from the captured intent, so it receives the extras the footer set.
        live = Robolectric.buildActivity(CameraLiveActivity.class, next).setup();
        CameraLiveActivity screen = live.get();
        Button startBtn = (Button) screen.findViewById(R.id.camera_live_start_btn);
        // The start button stays disabled until the room socket connects.
        waitFor("the room socket", startBtn::isEnabled);
        assertTrue(screen.findViewById(R.id.camera_live_preview).isShown());
        // Takes the private camera so the test can feed its preview callback as the hardware
        // would.
        Camera camera = (Camera) field(screen, "camera");
        assertTrue("the camera preview runs", shadowOf(camera).isPreviewing());

        List<Message> seen = new CopyOnWriteArrayList<>();
        // The viewer joins room 2003 as user 1002 with its auth code.
        viewer = new CometClient(server.roomHost(), 2003, 1002, viewerKey, PhoneUtil.getPortalType(app), 0, 0);
        viewer.registerReceiver("*", (MessageReceiver<Message>) seen::add);
        viewer.start();
        // On joining, the room sends an off-air Video message because no show has started.
        waitFor("the viewer told the room is off air", () -> video(seen, false));

        tap(startBtn);
        TextView status = (TextView) screen.findViewById(R.id.camera_live_status_tv);
        try {
            // The streaming flag is saved once the room accepts the show; on timeout the screen's
            // status text is added to the failure.
            waitFor("the room accepted the show", () -> SPUtil.getIsInsideStreaming(app));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (the screen says: " + status.getText() + ")", e);
        }
        assertEquals(screen.getString(R.string.camera_live_stop), startBtn.getText().toString());
        waitFor("the viewer's play URL", () -> video(seen, true));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One blank frame at 12 bits per pixel, width × height × 3 / 2 bytes, for example 460800
        // at 640×480.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // The stub counts frames by tag; 'V' and 'A' are awaited for video and audio here, and 'E'
        // when the stream ends.
        waitFor("video and audio at the ingest", () -> server.pushedFrames(STREAM, 'V') > 0 && server.pushedFrames(STREAM, 'A') > 0);

        viewer.sendMulticatText(1002, -1, "Hello from the audience");
        waitFor("the chat line on the talent's screen", () -> shows(screen.findViewById(R.id.camera_live_messages), "Hello from the audience"));
        // Gift 3 from 1002 to talent 2003; the test expects its name, "Cake", on the gift list.
        viewer.sendGift(1002, 2003, 3, 1);
        waitFor("the gift on the talent's screen", () -> shows(screen.findViewById(R.id.camera_live_gift_rv), "Cake"));

        // Clearing the list means the off-air check can only match messages that arrive after the
        // stop, not the one from joining.
        seen.clear();
        tap(startBtn);
        waitFor("the viewer told the show ended", () -> video(seen, false));
        waitFor("the stream ended at the ingest", () -> server.pushedFrames(STREAM, 'E') > 0);
        assertFalse(SPUtil.getIsInsideStreaming(app));
        assertEquals(screen.getString(R.string.camera_live_start), startBtn.getText().toString());
    }

    @Test
    public void pushRetriesAFailedConnectAfterFiveSeconds() throws Exception {
        int port;
        // Binding and closing at once yields a free loopback port that nothing listens on, so the
        // push's connect is refused.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        PushManager push = new PushManager(new Handler(Looper.getMainLooper()));
        push.createEngine(new PushParam(), new Point(640, 480), false);
        push.startEngine("rtmp://127.0.0.1:" + port + "/live/9");
        // The push status leaves 1 after the refused connect.
        waitFor("the refused connect stops the push", () -> push.getPushEngine().getPushStatus() != 1);
        try (ServerSocket ingest = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            // Accept fails after 10 seconds instead of hanging if no retry comes.
            ingest.setSoTimeout(10000);
            // Once the port is listening, moving the main looper's clock 5 seconds runs the retry
            // posted on the handler.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            try (Socket retry = ingest.accept()) {
                assertNotNull(retry);
            }
        } finally {
            // Releases the engine whether or not the retry arrived.
            push.releaseEngine();
        }
    }

    @Test
    public void goLiveLoggedOutAsksToLogIn() {
        // No login is stored here, so the footer leads to LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        waitFor("the footer", () -> main.findViewById(R.id.footer_get_live) != null);
        tap(main.findViewById(R.id.footer_get_live));
        Intent next;
        while ((next = nextStarted()) != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            // earlier screens the main screen opened
        }
        assertNotNull("the footer asks a logged-out user to log in", next);
    }

    private static boolean video(List<Message> seen, boolean live) {
        for (Message m : seen) {
            // An on-air match also needs a play URL ending in the stream path; any off-air Video
            // counts.
            if (m instanceof Video && ((Video) m).isLive() == live
                    && (!live || ((Video) m).getUrl().endsWith(STREAM))) return true;
        }
        return false;
    }

    /** Whether, after the next frame is drawn, a shown TextView under v contains the text. */
    static boolean shows(View v, String text) {
        // 17 ms is about one frame at 60 Hz, so posted updates are drawn before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        return showing(v, text);
    }

    private static boolean showing(View v, String text) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (!v.isShown()) return false;
        // Matches a substring, unlike FlowTest.text, which needs the exact text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showing(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The device object a screen holds (here the camera it opened), to act as the hardware. */
    private static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own class, so the field must be declared
            // on the screen's class itself, not inherited.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
