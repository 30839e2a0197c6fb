package com.renvonor.profile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvonor.AppTest;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.entity.UserInfo;

import org.robolectric.RuntimeEnvironment;

/**
 * Base of the profile-area tests: a signed-in user as the app stores it, view lookups. The server is
 * shared, so the tests compare with what it held before they acted rather than with the seed.
 */
public abstract class UserScreens extends AppTest {

    /** The class name the next started activity names, or null. */
    protected static String nextName() {
        Intent it = nextStarted();
        return it == null || it.getComponent() == null ? null : it.getComponent().getClassName();
    }

    /** Counts the data rows (headers and footers left out) a list shows. */
    protected static int rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The shown row view of data row i, as the list lays it out on the screen (scrolled to it if need be). */
    protected static View row(ListView lv, int i) {
        int p = lv.getHeaderViewsCount() + i;
        if (p < lv.getFirstVisiblePosition() || p > lv.getLastVisiblePosition()) lv.setSelection(p);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = lv.getChildAt(p - lv.getFirstVisiblePosition());
        if (v == null) throw new AssertionError("row " + i + " not shown");
        return v;
    }

    /** True when some shown TextView under v shows exactly this text (or contains it, if part). */
    protected static boolean shows(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The shown view under root whose text is this string (buttons without ids). */
    protected static View byText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A PNG picture in the app's files, as the image selector hands back its chosen path. */
    protected static String picture(String name) {
        try {
            java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            img.setRGB(3, 3, 0xff8800);
            javax.imageio.ImageIO.write(img, "png", f);
            return f.getAbsolutePath();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The image selector's answer with one chosen picture. */
    protected static Intent chosen(String path) {
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        paths.add(path);
        return new Intent().putStringArrayListExtra("select_result", paths);
    }

    /** Hands a finished child screen's result back to the screen that started it for a result. */
    protected static void returnTo(android.app.Activity parent, Intent started, android.app.Activity child) {
        waitFor("the screen to close", child::isFinishing);
        org.robolectric.Shadows.shadowOf(parent).receiveResult(started,
                org.robolectric.Shadows.shadowOf(child).getResultCode(), org.robolectric.Shadows.shadowOf(child).getResultIntent());
    }

    /** The user as the server now holds it, seen through the app's HTTP service. */
    protected static UserInfo serverUser(int id) {
        return HttpApi.getInstance().getService().queryUser(id).toBlocking().first().getRecord().get(0);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
