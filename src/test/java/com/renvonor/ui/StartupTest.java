package com.renvonor.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.renvonor.AppTest;
import com.renvonor.ui.activity.LoadingActivity;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class StartupTest extends AppTest {

    @Test
    public void loadingReachesMainWithRooms() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        final Intent[] next = new Intent[1];
        waitFor("the splash", () -> (next[0] = nextStarted()) != null);
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        start(next[0]);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor("the main screen", () -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = (MainActivity) start(next[0]).get();
        waitFor("rooms listed", () -> listed(main.getWindow().getDecorView()) > 0);
    }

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
