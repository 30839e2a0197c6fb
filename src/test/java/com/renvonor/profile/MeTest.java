package com.renvonor.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.ui.activity.AlbumActivity;
import com.renvonor.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MeTest extends UserScreens {

    /** Opens the Me tab from the footer, as the user does, and returns its view. */
    static View meTab(MainActivity main) {
        waitFor("the footer", () -> main.getSupportFragmentManager().findFragmentByTag("footer") != null
                && main.getSupportFragmentManager().findFragmentByTag("footer").getView() != null);
        tap(main.findViewById(R.id.footer_profile));
        waitFor("the Me page", () -> main.getSupportFragmentManager().findFragmentByTag("profile") != null
                && main.getSupportFragmentManager().findFragmentByTag("profile").isResumed());
        return main.getSupportFragmentManager().findFragmentByTag("profile").getView();
    }

    static MainActivity main() {
        return (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
    }

    /** The Me page shows the signed-in user's id, balance, level progress and VIP. */
    @Test
    public void mePageShowsAccount() {
        signIn("brian", "brianpass1");
        View me = meTab(main());
        waitFor("the VIP list", () -> me.findViewById(R.id.userinfo_vip).getVisibility() == View.VISIBLE
                && rows((ListView) me.findViewById(R.id.userinfo_vip_lv)) == 1);
        assertEquals("1002", text(me, R.id.userinfo_id_tv));
        assertEquals(String.valueOf(serverUser(1002).getMoney()), text(me, R.id.me_tv_tyaccount));
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_vip_imageview).getVisibility());
        // level 4 with 9000 of the 20000 that level 5 needs
        waitFor("the level bar", () -> ((ProgressBar) me.findViewById(R.id.mProgressLevel)).getProgress() == 45);
        assertEquals(View.GONE, me.findViewById(R.id.me_tv_signin).getVisibility());
    }

    /** The album strip adds a picked photo through upload + addAlbum and deletes one after confirming; the latest moment shows. */
    @Test
    public void albumStripAddsAndDeletesAndShowsLatestMoment() {
        signIn("amani", "amanipass1");
        MainActivity main = main();
        View me = meTab(main);
        LinearLayout strip = (LinearLayout) me.findViewById(R.id.userinfo_album_llay);
        int photos = albumCount(2001);
        // the add button before the photos
        waitFor("the album", () -> strip.getChildCount() == photos + 1);
        waitFor("the latest moment", () -> shows(me.findViewById(R.id.userinfo_moments_detail), "New song tonight at 8!"));

        // The page renders from the stored user, then again once the server's login check answers:
        // a photo tapped while the strip is rebuilt would lose the tap.
        settled(me, strip);
        tap(strip.getChildAt(2));
        Intent viewer = nextStarted();
        assertEquals(AlbumActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(photos, viewer.getStringArrayListExtra("intent_extra_image_uris").size());
        AlbumActivity album = (AlbumActivity) start(viewer).get();
        assertEquals("1/" + photos, text(album.getWindow().getDecorView(), R.id.album_view_head_count));
        View pager = album.findViewById(R.id.album_view_pager);
        swipe(pager, -0.4f * pager.getWidth(), 0);
        assertEquals("2/" + photos, text(album.getWindow().getDecorView(), R.id.album_view_head_count));

        tap(strip.getChildAt(0));
        Intent picker = nextStarted();
        assertNotNull("the image selector", picker);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, chosen(picture("album.png")));
        waitFor("the added photo", () -> strip.getChildCount() == photos + 2);
        assertEquals(photos + 1, albumCount(2001));

        press(strip.getChildAt(1), android.view.ViewConfiguration.getLongPressTimeout() + 100);
        assertNull("only the delete dialog, no album viewer", nextStarted());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the photo removed", () -> strip.getChildCount() == photos + 1);
        assertEquals(photos, albumCount(2001));
    }

    /** Waits until the server's login check has answered (the videos show) and the strip then keeps its views for half a second. */
    private static void settled(View me, LinearLayout strip) {
        View[] seen = new View[1];
        long[] since = new long[1];
        waitFor("the album strip settled", () -> {
            View now = me.findViewById(R.id.llVideos).isShown() ? strip.getChildAt(strip.getChildCount() - 1) : null;
            if (now != seen[0]) {
                seen[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return now != null && System.currentTimeMillis() - since[0] >= 500;
        });
    }

    private static int albumCount(int userId) {
        return HttpApi.getInstance().getService().queryAlbum(2, 0, 100, userId).toBlocking().first().getRecord().size();
    }
}
