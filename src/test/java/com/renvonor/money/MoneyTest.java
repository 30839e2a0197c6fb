package com.renvonor.money;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.AppTest;
import com.renvonor.ui.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Money screens: each test starts from the seed and signs in as LoginActivity does. */
public abstract class MoneyTest extends AppTest {

    /** The main screen as the splash starts it, switched to the Me tab. */
    protected static MainActivity openMe() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        it.putExtra("intent_extra_type_notification", -1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
        waitFor("the footer", () -> main.findViewById(R.id.footer_profile) != null);
        tap(main.findViewById(R.id.footer_profile));
        waitFor("the Me page", () -> me(main) != null && me(main).findViewById(R.id.button_topup) != null);
        return main;
    }

    /** Taps a button of the Me page. */
    protected static void tapMe(MainActivity main, int id) {
        tap(me(main).findViewById(id));
    }

    private static View me(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("profile");
        return f == null ? null : f.getView();
    }

    /** The next screen the app started, which must be of the given class. */
    protected static Intent started(Class<? extends Activity> cls) {
        final Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> (next[0] = nextStarted()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The server's coins of a user. */
    protected int serverMoney(int userId) throws Exception {
        return row("users", userId).getInt("money");
    }

    /** The server's rows of a table that belong to a user (userId column). */
    protected JSONArray serverRows(String table, int userId) throws Exception {
        JSONArray all = new JSONArray(server.rows(table)), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("userId") == userId) mine.put(all.getJSONObject(i));
        }
        return mine;
    }

    private JSONObject row(String table, int id) throws Exception {
        JSONArray all = new JSONArray(server.rows(table));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("id") == id) return all.getJSONObject(i);
        }
        throw new AssertionError("no " + table + " row " + id);
    }

    /**
     * Tap on the filter of a record screen, then the date range picker: start and end are days
     * back from today; OK.
     */
    protected static void pickRange(Activity a, int daysBackStart, int daysBackEnd) {
        tap(a.findViewById(R.id.bFilter));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        java.util.List<DatePicker> pickers = new java.util.ArrayList<>();
        collect(d.getWindow().getDecorView(), pickers);
        assertEquals(2, pickers.size());
        for (int i = 0; i < 2; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -(i == 0 ? daysBackStart : daysBackEnd));
            pickers.get(i).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        tap(((android.app.AlertDialog) d).getButton(android.app.Dialog.BUTTON_POSITIVE));
    }

    private static void collect(View v, java.util.List<DatePicker> out) {
        if (v instanceof DatePicker) out.add((DatePicker) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Whether a shown text view under v reads exactly s. */
    protected static boolean shows(View v, String s) {
        if (v instanceof TextView && v.isShown() && s.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
            }
        }
        return false;
    }
}
