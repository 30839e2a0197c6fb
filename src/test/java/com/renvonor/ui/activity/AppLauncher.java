package com.renvonor.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.awt.AWTEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Not a test: starts the app's LAUNCHER activity (found through the manifest) under Robolectric for
 * a person to try. Its name matches none of Surefire's default includes, so "mvn test" skips it; run
 * it with "mvn -B test -Plaunch". With a display (DISPLAY set) it opens a window: left mouse = touch,
 * right click or Esc = Back, typing = keys; Back on the last activity, or closing the window, ends
 * the run. Without one, it lets the app run for launcher.seconds. It always writes the last screen
 * to target/launcher/screen.png. As a device does, it shows the top activity with the dialogs and
 * pop-ups over it (touches and keys go to the top window), grants the manifest's permissions, runs the
 * services the app starts, hands a finished screen's result back to the screen that asked for it,
 * and answers a request for content (an image to pick) with a file dialog (cancelled without one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppLauncher {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Each screen started for a result, with the intent that started it. */
    private final Map<Activity, Intent> askedFor = new HashMap<>();
    /** The running services, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no LAUNCHER activity in the manifest");
        main.setClassName(app, found.get(0).activityInfo.name);
        // The host has no Google advertising-id service; binding to it must fail as on such a device.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // A device grants the manifest's permissions at install and plays any sound it is given.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The Wi-Fi networks in the device's range: those that launcher.wifi names (SSIDs, comma-separated).
        List<ScanResult> heard = new ArrayList<>();
        for (String ssid : System.getProperty("launcher.wifi", "").split(",")) {
            if (!ssid.isEmpty()) heard.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + heard.size(), "[WPA2-PSK-CCMP][ESS]", -50, 2412));
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(heard);
        start(main, false);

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

    private void start(Intent intent, boolean forResult) throws ClassNotFoundException {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(cls, intent));
        if (forResult) askedFor.put(stack.peek().get(), intent);
        stack.peek().setup();
    }

    /** Creates the service that the intent names unless it runs, and hands it the intent. */
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        }
        services.get(name).withIntent(intent).startCommand(0, ++startId);
    }

    /** The windows on the screen, bottom first: the top activity's, then those shown over it (dialogs, pop-ups). */
    @SuppressWarnings("unchecked")
    private List<View> windows() throws ReflectiveOperationException {
        Object manager = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = manager.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> all = (List<View>) views.get(manager), shown = new ArrayList<>();
        View decor = stack.peek().get().getWindow().getDecorView();
        shown.add(decor);
        for (int i = all.indexOf(decor) + 1; i < all.size(); i++) if (all.get(i).isShown()) shown.add(all.get(i));
        return shown;
    }

    /** Where the window manager puts a window on the screen: by its gravity and offsets. */
    private static Rect frame(View window, View screen) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
        Rect at = new Rect();
        Gravity.apply(window == screen || p.gravity == 0 ? Gravity.TOP | Gravity.START : p.gravity, window.getWidth(), window.getHeight(),
                new Rect(0, 0, screen.getWidth(), screen.getHeight()), p.x, p.y, at, View.LAYOUT_DIRECTION_LTR);
        return at;
    }

    private Bitmap render() throws ReflectiveOperationException {
        List<View> windows = windows();
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
            if (w != decor && (p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (p.dimAmount * 255), 0, 0, 0));
            Rect at = frame(w, decor);
            canvas.save();
            canvas.translate(at.left, at.top);
            w.draw(canvas);
            canvas.restore();
        }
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
                if (e.getID() != java.awt.event.KeyEvent.KEY_RELEASED && SwingUtilities.getRoot(e.getComponent()) == frame) events.add(e);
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
        View touched = null;
        Rect touchedAt = null;
        boolean first = true;
        while (!closed.get() && !stack.isEmpty()) {
            AWTEvent e = events.poll(40, TimeUnit.MILLISECONDS);
            List<View> windows = windows();
            View top = windows.get(windows.size() - 1);
            long now = SystemClock.uptimeMillis();
            if (Boolean.getBoolean("launcher.debug") && e != null) System.out.println("[launcher] " + e);
            if (e instanceof java.awt.event.MouseEvent) {
                java.awt.event.MouseEvent m = (java.awt.event.MouseEvent) e;
                int id = m.getID();
                if (m.getButton() == java.awt.event.MouseEvent.BUTTON3) {
                    if (id == java.awt.event.MouseEvent.MOUSE_RELEASED) back(top);
                } else if (id == java.awt.event.MouseEvent.MOUSE_PRESSED || touching) {
                    int action = id == java.awt.event.MouseEvent.MOUSE_PRESSED ? MotionEvent.ACTION_DOWN
                            : id == java.awt.event.MouseEvent.MOUSE_RELEASED ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                    if (action == MotionEvent.ACTION_DOWN) {
                        downTime = now;
                        // The top window takes the touch; one that lets outside touches through passes them down.
                        for (int i = windows.size() - 1; i >= 0; i--) {
                            touched = windows.get(i);
                            touchedAt = frame(touched, windows.get(0));
                            if (i == 0 || touchedAt.contains(m.getX(), m.getY())
                                    || (((WindowManager.LayoutParams) touched.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) break;
                        }
                    }
                    touching = action != MotionEvent.ACTION_UP;
                    MotionEvent me = MotionEvent.obtain(downTime, now, action, m.getX() - touchedAt.left, m.getY() - touchedAt.top, 0);
                    touched.dispatchTouchEvent(me);
                    me.recycle();
                }
            } else if (e instanceof java.awt.event.KeyEvent) {
                java.awt.event.KeyEvent k = (java.awt.event.KeyEvent) e;
                if (k.getID() == java.awt.event.KeyEvent.KEY_PRESSED) {
                    if (k.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) back(top);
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

    /**
     * Runs the main looper for 40 ms, then starts the services and the screen the app asked for,
     * destroys the services that stopped themselves and drops the finished screens.
     */
    private boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent s; (s = host.getNextStartedService()) != null; ) {
            // As on a device, only a service that a manifest declares runs.
            if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(s, 0) != null) startService(s);
        }
        services.values().removeIf(s -> {
            if (!shadowOf(s.get()).isStoppedBySelf()) return false;
            s.destroy();
            return true;
        });
        Intent next = host.getNextStartedActivity();
        if (next != null) {
            // The host logs every start with its request code (-1 without one), in the same order.
            int request = shadowOf(stack.peek().get()).getNextStartedActivityForResult().requestCode;
            if (next.getComponent() != null) start(next, request >= 0);
            else if (request >= 0 && Intent.ACTION_GET_CONTENT.equals(next.getAction())) pick(next);
        }
        return dropFinished();
    }

    /**
     * Destroys the finished screens, top first, handing the result of one started for a result to
     * the screen below it that started it; resumes the new top screen. False when none is left.
     */
    private boolean dropFinished() {
        ActivityController<? extends Activity> top = stack.peek();
        List<ActivityController<? extends Activity>> screens = new ArrayList<>(stack);
        for (int i = 0; i < screens.size(); i++) {
            ActivityController<? extends Activity> done = screens.get(i);
            if (!done.get().isFinishing()) continue;
            stack.remove(done);
            if (done == top) done.pause().stop();
            done.destroy();
            Intent asked = askedFor.remove(done.get());
            if (asked != null && i + 1 < screens.size()) {
                shadowOf(screens.get(i + 1).get()).receiveResult(asked, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
        }
        if (stack.isEmpty()) return false;
        if (stack.peek() != top) stack.peek().restart().resume();
        return true;
    }

    /** The device's document picker: a file of this machine, chosen in a dialog; none without a window. */
    private void pick(Intent asked) throws Exception {
        File[] chosen = new File[1];
        if (!Boolean.getBoolean("java.awt.headless")) SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) chosen[0] = chooser.getSelectedFile();
        });
        shadowOf(stack.peek().get()).receiveResult(asked, chosen[0] == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                chosen[0] == null ? null : new Intent().setData(Uri.fromFile(chosen[0])));
    }

    /** Back goes to the top window: the activity's Back, or a dialog's. */
    private void back(View top) {
        if (top == stack.peek().get().getWindow().getDecorView()) stack.peek().get().onBackPressed();
        else key(top, KeyEvent.KEYCODE_BACK);
    }

    private static void key(View top, int code) {
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
