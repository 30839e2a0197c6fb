package com.renvonor.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.awt.AWTEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app's LAUNCHER activity (found through the manifest) under Robolectric for
 * a person to try. Its name matches none of Surefire's default includes, so "mvn test" skips it; run
 * it with "mvn -B test -Plaunch". With a display (DISPLAY set) it opens a window: left mouse = touch,
 * right click or Esc = Back, typing = keys; Back on the last activity, or closing the window, ends
 * the run. Without one, it lets the app run for launcher.seconds. It always writes the last screen
 * to target/launcher/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppLauncher {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no LAUNCHER activity in the manifest");
        main.setClassName(app, found.get(0).activityInfo.name);
        // The host has no Google advertising-id service; binding to it must fail as on such a device.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        start(main);

        // RobolectricTestRunner sets java.awt.headless=true; undo it when a display is there.
        boolean window = System.getenv("DISPLAY") != null && !Boolean.getBoolean("launcher.headless");
        System.setProperty("java.awt.headless", Boolean.toString(!window));
        Bitmap last = window ? runWindow(found.get(0).activityInfo.name) : runHeadless();
        File png = new File("target/launcher/screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(png)) {
            last.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[launcher] last screen -> " + png.getAbsolutePath());
    }

    private void start(Intent intent) throws ClassNotFoundException {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    private Bitmap render() {
        View decor = stack.peek().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    private Bitmap runWindow(String title) throws Exception {
        final BlockingQueue<AWTEvent> events = new LinkedBlockingQueue<>();
        final AtomicBoolean closed = new AtomicBoolean();
        final JLabel screen = new JLabel();
        final JFrame frame = new JFrame(title);
        SwingUtilities.invokeAndWait(() -> {
            MouseAdapter mouse = new MouseAdapter() {
                @Override public void mousePressed(java.awt.event.MouseEvent e) { events.add(e); }
                @Override public void mouseDragged(java.awt.event.MouseEvent e) { events.add(e); }
                @Override public void mouseReleased(java.awt.event.MouseEvent e) { events.add(e); }
            };
            screen.addMouseListener(mouse);
            screen.addMouseMotionListener(mouse);
            screen.setFocusable(true);
            java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
                if (e.getID() != java.awt.event.KeyEvent.KEY_RELEASED) events.add(e);
                return false;
            });
            frame.addWindowListener(new WindowAdapter() {
                @Override public void windowClosing(java.awt.event.WindowEvent e) { closed.set(true); }
            });
            frame.getContentPane().add(screen);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        });
        Bitmap bitmap = render();
        long downTime = 0;
        boolean touching = false;
        boolean first = true;
        while (!closed.get() && !stack.isEmpty()) {
            AWTEvent e = events.poll(40, TimeUnit.MILLISECONDS);
            Activity top = stack.peek().get();
            long now = SystemClock.uptimeMillis();
            if (Boolean.getBoolean("launcher.debug") && e != null) System.out.println("[launcher] " + e);
            if (e instanceof java.awt.event.MouseEvent) {
                java.awt.event.MouseEvent m = (java.awt.event.MouseEvent) e;
                int id = m.getID();
                if (m.getButton() == java.awt.event.MouseEvent.BUTTON3) {
                    if (id == java.awt.event.MouseEvent.MOUSE_RELEASED) top.onBackPressed();
                } else if (id == java.awt.event.MouseEvent.MOUSE_PRESSED || touching) {
                    int action = id == java.awt.event.MouseEvent.MOUSE_PRESSED ? MotionEvent.ACTION_DOWN
                            : id == java.awt.event.MouseEvent.MOUSE_RELEASED ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                    if (action == MotionEvent.ACTION_DOWN) downTime = now;
                    touching = action != MotionEvent.ACTION_UP;
                    MotionEvent me = MotionEvent.obtain(downTime, now, action, m.getX(), m.getY(), 0);
                    top.dispatchTouchEvent(me);
                    me.recycle();
                }
            } else if (e instanceof java.awt.event.KeyEvent) {
                java.awt.event.KeyEvent k = (java.awt.event.KeyEvent) e;
                if (k.getID() == java.awt.event.KeyEvent.KEY_PRESSED) {
                    if (k.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) top.onBackPressed();
                    if (k.getKeyCode() == java.awt.event.KeyEvent.VK_BACK_SPACE) key(top, KeyEvent.KEYCODE_DEL);
                    if (k.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) key(top, KeyEvent.KEYCODE_ENTER);
                } else if (k.getKeyChar() >= ' ' && k.getKeyChar() != 127) {
                    KeyEvent[] keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {k.getKeyChar()});
                    if (keys != null) for (KeyEvent ke : keys) top.dispatchKeyEvent(ke);
                }
            }
            if (!step()) break;
            bitmap = render();
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] argb = new int[w * h];
            bitmap.getPixels(argb, 0, w, 0, 0, w, h);
            final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, argb, 0, w);
            final boolean pack = first;
            first = false;
            SwingUtilities.invokeLater(() -> {
                screen.setIcon(new ImageIcon(image));
                if (pack) { frame.pack(); frame.setVisible(true); screen.requestFocusInWindow(); }
            });
        }
        SwingUtilities.invokeLater(frame::dispose);
        return bitmap;
    }

    /** Without a display: lets the app run for launcher.seconds (default 20), following its screens. */
    private Bitmap runHeadless() throws Exception {
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launcher.seconds", 20);
        while (System.currentTimeMillis() < end && step()) {
            Thread.sleep(40);
        }
        return render();
    }

    /** Runs the main looper for 40 ms, then starts the screen the app asked for or drops a finished one. */
    private boolean step() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) start(next);
        if (stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (stack.isEmpty()) return false;
            stack.peek().restart().resume();
        }
        return true;
    }

    private static void key(Activity top, int code) {
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
