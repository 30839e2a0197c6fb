/*
 * Checks the app's compiled resources under Robolectric: that a few fixed numeric ids still map to
 * their entry names, and that every layout in R.layout inflates into a parent and yields at least
 * one child view.
 */
package com.renvonor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.galmeto.priralix.R;
import com.renvonor.ui.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ResourcesTest extends AppTest {

    @Test
    public void pinnedIdsResolveToTheirNames() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The ids are literal numbers, so these checks fail whenever the resource table is
        // renumbered, even if R.id itself stays consistent.
        assertEquals("bInfo", res.getResourceEntryName(2131820727));
        assertEquals("splash_poster", res.getResourceEntryName(2131820881));
        assertEquals("recharge_confirm", res.getResourceEntryName(2131821321));
        assertEquals("sign_up_btn", res.getResourceEntryName(2131821726));
        // Ties the generated constant to the same literal, so R and the resource table are checked
        // to agree.
        assertEquals(2131820881, R.id.splash_poster);
    }

    @Test
    public void everyLayoutInflates() throws IllegalAccessException {
        Activity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(host);
        List<String> failed = new ArrayList<>();
        int n = 0;
        // Every public field of R.layout is a static int layout id, which is why getInt can be
        // called with null.
        for (Field f : R.layout.class.getFields()) {
            try {
                // attached to a parent, so <merge> roots inflate too
                FrameLayout parent = new FrameLayout(host);
                inflater.inflate(f.getInt(null), parent, true);
                assertTrue(f.getName(), parent.getChildCount() > 0);
                n++;
            } catch (RuntimeException e) {
                // Failures are collected, not thrown, so one run reports every broken layout, each
                // under the innermost cause rather than a wrapping inflate exception.
                Throwable c = e;
                while (c.getCause() != null) c = c.getCause();
                failed.add(f.getName() + ": " + c);
            }
        }
        // Guards against a vacuous pass when reflection finds no layout fields.
        assertTrue("no layouts", n > 0);
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
