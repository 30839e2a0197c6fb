package com.renvonor.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
 * It also shows toasts, says what another app's screen would open, removes a destroyed screen's
 * windows, has two cameras and a paced microphone, joins the Wi-Fi that launcher.wifi names with its
 * key, fetches the http pages of web views and shows their text, and keeps the app's data in
 * target/launcher/data between runs (README, "Run the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", application = AppLauncher.Device.class, shadows = {AppLauncher.DeviceCamera.class, AppLauncher.DeviceWebView.class})
public class AppLauncher {

    /** Where the app's data stays between runs, as an installed app's does; deleting it is a fresh install. */
    static final File KEPT = new File("target/launcher/data");

    /** The app as installed on this device: it starts with the data that its last run left. */
    public static class Device extends com.renvonor.TYApplication {
        @Override
        public void onCreate() {
            copy(KEPT, getDataDir());
            super.onCreate();
        }
    }

    /** The device's web engine: its view takes the place that its parent lays it out in. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        @RealObject
        private WebView view;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return Shadow.directlyOn(view, View.class, "setFrame", ClassParameter.from(int.class, left),
                    ClassParameter.from(int.class, top), ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
        }
    }

    /** The device's cameras: it knows which one the app opened, to hand it frames. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        static Camera opened;

        @Implementation
        protected static Camera open(int id) {
            return opened = ShadowCamera.open(id);
        }
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Each screen started for a result, with the intent that started it. */
    private final Map<Activity, Intent> askedFor = new HashMap<>();
    /** The running services, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    /** The keys of the Wi-Fi networks in range (null: open), and the last network the app enabled. */
    private final Map<String, String> keys = new HashMap<>();
    private Pair<Integer, Boolean> enabled;
    private long lastFrame;
    /** The toasts shown so far, and when the latest showed. */
    private int toasts;
    private long toastAt;
    /** Each web view's last loaded address, and the text of the page it shows. */
    private final Map<WebView, String> loaded = new HashMap<>();
    private final Map<WebView, String> pages = new java.util.concurrent.ConcurrentHashMap<>();
    private JFrame frame;
    private JLabel screen;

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
        // The Wi-Fi networks in the device's range: those that launcher.wifi names (SSID:key, comma-separated).
        List<ScanResult> heard = new ArrayList<>();
        for (String network : System.getProperty("launcher.wifi", "").split(",")) {
            if (network.isEmpty()) continue;
            String[] ssidKey = network.split(":", 2);
            keys.put(ssidKey[0], ssidKey.length > 1 ? ssidKey[1] : null);
            heard.add(ShadowScanResult.newInstance(ssidKey[0], "02:00:00:00:00:0" + heard.size(),
                    ssidKey.length > 1 ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]", -50, 2412));
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(heard);
        // On no Wi-Fi network until the app joins one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        // A back camera and a front one.
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // The microphone hears silence at its own pace: a read waits for the sound that it returns.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(1000L * size / (2L * record.getChannelCount() * record.getSampleRate()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
                return size;
            }
        });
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
        // The app's data stays for its next start: settings written out first, as the system does.
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        deleteAll(KEPT);
        copy(app.getDataDir(), KEPT);
    }

    static void copy(File from, File to) {
        File[] files = from.listFiles();
        if (files == null) return;
        to.mkdirs();
        for (File f : files) {
            try {
                if (f.isDirectory()) copy(f, new File(to, f.getName()));
                else java.nio.file.Files.copy(f.toPath(), new File(to, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    private static void deleteAll(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) deleteAll(c);
        f.delete();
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

    /** The window manager of this process (android.view.WindowManagerGlobal). */
    private static Object windowManager() throws ReflectiveOperationException {
        return Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
    }

    /** Every window that the window manager holds, in the order they were added. */
    @SuppressWarnings("unchecked")
    private static List<View> allWindows() throws ReflectiveOperationException {
        Object manager = windowManager();
        java.lang.reflect.Field views = manager.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(manager);
    }

    /** The windows on the screen, bottom first: the top activity's, then those shown over it (dialogs, pop-ups). */
    private List<View> windows() throws ReflectiveOperationException {
        List<View> all = allWindows(), shown = new ArrayList<>();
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
            for (WebView page : pages.keySet()) {
                if (page.getRootView() != w || !page.isShown()) continue;
                int[] xy = new int[2];
                page.getLocationInWindow(xy);
                int width = page.getWidth(), height = page.getHeight();
                canvas.save();
                canvas.clipRect(xy[0], xy[1], xy[0] + width, xy[1] + height);
                canvas.drawColor(Color.WHITE);
                canvas.translate(xy[0] + 8 * density(), xy[1] + 8 * density());
                text(pages.get(page), Color.BLACK, width - (int) (16 * density())).draw(canvas);
                canvas.restore();
            }
            canvas.restore();
        }
        // The latest toast, over the bottom of the screen for its length.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && ShadowToast.getTextOfLatestToast() != null
                && SystemClock.uptimeMillis() - toastAt < (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000)) {
            StaticLayout text = text(ShadowToast.getTextOfLatestToast(), Color.WHITE, (int) (decor.getWidth() - 64 * density()));
            float pad = 12 * density(), left = (decor.getWidth() - text.getWidth()) / 2f, top = decor.getHeight() - 96 * density() - text.getHeight();
            Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
            back.setColor(Color.argb(230, 50, 50, 50));
            canvas.drawRoundRect(left - pad, top - pad, left + text.getWidth() + pad, top + text.getHeight() + pad, 2 * pad, 2 * pad, back);
            canvas.translate(left, top);
            text.draw(canvas);
        }
        return bitmap;
    }

    private static float density() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }

    /** Text laid out in lines no wider than width, at 14sp. */
    private static StaticLayout text(String text, int color, int width) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(14 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity);
        int used = (int) Math.ceil(android.text.Layout.getDesiredWidth(text, paint));
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, Math.min(used, width))).build();
    }

    private Bitmap runWindow(String title) throws Exception {
        final BlockingQueue<AWTEvent> events = new LinkedBlockingQueue<>();
        final AtomicBoolean closed = new AtomicBoolean();
        screen = new JLabel();
        frame = new JFrame(title);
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
            Application app = RuntimeEnvironment.getApplication();
            ResolveInfo own = next.getComponent() != null ? null : app.getPackageManager().resolveActivity(next, 0);
            if (own != null) next.setClassName(app, own.activityInfo.name);
            if (request >= 0 && Intent.ACTION_GET_CONTENT.equals(next.getAction())) pick(next);
            else if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) start(next, request >= 0);
            else opens(next, request);
        }
        joinWifi();
        giveFrame();
        loadPages();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            toastAt = SystemClock.uptimeMillis();
        }
        return dropFinished();
    }

    /**
     * Another app's screen: a dialog says what opens (action, address, and the text or subject it
     * carries). One started for a result gets RESULT_CANCELED, as when the user declines there.
     */
    private void opens(Intent asked, int request) {
        Intent shown = Intent.ACTION_CHOOSER.equals(asked.getAction()) && asked.getParcelableExtra(Intent.EXTRA_INTENT) != null
                ? (Intent) asked.getParcelableExtra(Intent.EXTRA_INTENT) : asked;
        StringBuilder what = new StringBuilder();
        for (String line : new String[] {shown.getAction(), shown.getComponent() != null ? shown.getComponent().flattenToShortString() : shown.getPackage(),
                shown.getDataString(), shown.getStringExtra(Intent.EXTRA_SUBJECT), shown.getStringExtra(Intent.EXTRA_TEXT), shown.getStringExtra("sms_body")}) {
            if (line != null) what.append(what.length() > 0 ? "\n" : "").append(line);
        }
        new AlertDialog.Builder(stack.peek().get()).setTitle("Opens in another app")
                .setMessage(what).setPositiveButton(android.R.string.ok, null).show();
        if (request >= 0) shadowOf(stack.peek().get()).receiveResult(asked, Activity.RESULT_CANCELED, null);
    }

    /**
     * The device joins the network that the app enabled when it is in range with that key and says
     * so (connectivity and network state); with another key it only reports a new scan.
     */
    private void joinWifi() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
        if (last == null || last == enabled) return;
        enabled = last;
        WifiConfiguration config = null;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) if (c.networkId == last.first) config = c;
        String ssid = config == null ? null : config.SSID.replaceAll("^\"|\"$", "");
        // This host's Wi-Fi joins whatever the app enables; the device joins only with the network's key.
        boolean joined = ssid != null && keys.containsKey(ssid) && (keys.get(ssid) == null || ("\"" + keys.get(ssid) + "\"").equals(config.preSharedKey));
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (joined) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setRssi(-50);
        }
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(joined ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, joined);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(cm).setActiveNetworkInfo(joined ? network : null);
        if (!joined) {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return;
        }
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** While the app previews a camera, the camera hands it a plain frame (a wall) about 15 times a second. */
    private void giveFrame() {
        Camera camera = DeviceCamera.opened;
        long now = SystemClock.uptimeMillis();
        if (camera == null || !shadowOf(camera).isPreviewing() || now - lastFrame < 66) return;
        lastFrame = now;
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0x80);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * The device's web engine, plainly: a web view that loads an http page gets it fetched; a
     * redirect goes to the view's client as a new address, as a browser does; the page's text shows.
     */
    private void loadPages() throws ReflectiveOperationException {
        for (View w : windows()) {
            for (WebView view : webViews(w, new ArrayList<>())) {
                String url = shadowOf(view).getLastLoadedUrl();
                if (url == null || url.equals(loaded.get(view)) || !url.startsWith("http")) continue;
                loaded.put(view, url);
                pages.remove(view);
                WebViewClient client = shadowOf(view).getWebViewClient();
                if (client != null) client.onPageStarted(view, url, null);
                new Thread(() -> {
                    String location = null, text;
                    try {
                        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                        c.setInstanceFollowRedirects(false);
                        location = c.getResponseCode() / 100 == 3 ? new java.net.URL(c.getURL(), c.getHeaderField("Location")).toString() : null;
                        java.io.InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
                        text = in == null ? "" : okio.Okio.buffer(okio.Okio.source(in)).readUtf8();
                    } catch (java.io.IOException e) {
                        text = "Web page not available\n" + url + "\n" + e;
                    }
                    final String to = location, page = text.replaceAll("(?is)<(script|style|head)\\b.*?</\\1>", "")
                            .replaceAll("(?i)<(br|/p|/div|/h\\d|/li|/tr)\\b[^>]*>", "\n").replaceAll("<[^>]*>", "")
                            .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
                            .replaceAll("[ \t]+", " ").replaceAll("\\s*\n\\s*", "\n").trim();
                    new android.os.Handler(Looper.getMainLooper()).post(() -> {
                        if (!url.equals(shadowOf(view).getLastLoadedUrl())) return;
                        if (to != null) {
                            if (client == null || !client.shouldOverrideUrlLoading(view, to)) view.loadUrl(to);
                            return;
                        }
                        pages.put(view, page);
                        view.invalidate();
                        if (client != null) client.onPageFinished(view, url);
                        if (shadowOf(view).getWebChromeClient() != null) shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
                    });
                }).start();
            }
        }
    }

    private static List<WebView> webViews(View v, List<WebView> found) {
        if (v instanceof WebView && v.isShown()) found.add((WebView) v);
        else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) webViews(((android.view.ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Destroys the finished screens, top first, handing the result of one started for a result to
     * the screen below it that started it; resumes the new top screen. False when none is left.
     */
    private boolean dropFinished() throws ReflectiveOperationException {
        ActivityController<? extends Activity> top = stack.peek();
        List<ActivityController<? extends Activity>> screens = new ArrayList<>(stack);
        for (int i = 0; i < screens.size(); i++) {
            ActivityController<? extends Activity> done = screens.get(i);
            if (!done.get().isFinishing()) continue;
            stack.remove(done);
            if (done == top) done.pause().stop();
            done.destroy();
            // The system removes the windows (dialogs, pop-ups) of a destroyed screen.
            for (View w : new ArrayList<>(allWindows())) {
                Context c = w.getContext();
                while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
                if (c == done.get()) windowManager().getClass().getMethod("removeView", View.class, boolean.class).invoke(windowManager(), w, true);
            }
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
            // Over the device's window, which takes the keys back when the dialog closes.
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) chosen[0] = chooser.getSelectedFile();
            frame.toFront();
            screen.requestFocus();
        });
        shadowOf(stack.peek().get()).receiveResult(asked, chosen[0] == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                chosen[0] == null ? null : new Intent().setData(Uri.fromFile(chosen[0])));
    }

    /** Back goes to the top window as the Back key, as on a device. */
    private static void back(View top) {
        key(top, KeyEvent.KEYCODE_BACK);
    }

    private static void key(View top, int code) {
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
