/*
 * Drives the app's video screens end to end against the test server from FlowTest. Each test
 * starts as a newly signed-up user from signedIn, then opens a screen: the Videos tab over
 * MainActivity through onMainScreen, the player, or a user's video list. It acts through tap,
 * settle and waitFor, and checks both the views and the server, either through blocking HttpApi
 * queries or through server.rows dumps. Counts are read before acting, so expectations are
 * relative, such as plays + 1.
 */
package com.renvonor.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galmeto.priralix.R;
import com.renvonor.common.FlowTest;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.VideoInfo;
import com.renvonor.ui.activity.AnotherVideoActivity;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.VideoPlayActivity;
import com.renvonor.ui.fragment.VideoFragment;
import com.renvonor.ui.fragment.VideoProfileFragment;
import com.renvonor.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoTest extends FlowTest {

    /**
     * The account signUp created for the running test; its id is what the like, follow and
     * complaint checks look for.
     */
    private UserInfo me;

    /**
     * Runs before every test, so each test begins as a fresh user with the server configuration
     * applied; tests acting as amani sign in again afterwards.
     */
    @Before
    public void signedIn() {
        me = signUp();
        useConfig(serverConfig());
    }

    /**
     * Reads a video's stored record straight from the server with a blocking call, bypassing the
     * screens, so on-screen values can be compared with stored ones; each call is a new request.
     */
    private static VideoInfo video(int id) {
        return HttpApi.getInstance().getService().queryVideo(id).toBlocking().first().getRecord();
    }

    /** The shown row of the listed video with this caption. */
    private static View rowWithCaption(ListView list, String caption) {
        // Only children currently laid out are searched, so the row must be scrolled into view
        // first; when nothing matches it returns null, and callers chaining findViewById then
        // throw a NullPointerException.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Requiring video_item_layout skips header rows and other children that might hold the
            // same text.
            if (row.findViewById(R.id.video_item_layout) != null && text(row, caption) != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void hotVideoPlaysCountsThePlayAndTakesALike() {
        // Both counts are taken before the play so the checks below expect exactly one more of
        // each, whatever the server held at the start.
        int plays = video(3).getPlays(), likes = video(3).getLikes();
        View host = hotVideos();
        ListView list = (ListView) host.findViewById(android.R.id.list);
        // The list is wrapped with header views, so the number of videos is read from the wrapped
        // adapter.
        waitFor("hot videos", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() >= 2);
        // Selecting the first position after the headers brings the first video rows into view,
        // where rowWithCaption can find them.
        list.setSelection(list.getHeaderViewsCount());
        settle();
        tap(rowWithCaption(list, "Dance challenge").findViewById(R.id.video_item_layout));
        settle();
        Intent play = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the video id under the extra named intent_extra_userid; 3 is the
        // same id queried above for the Dance challenge counts.
        assertEquals(3, play.getSerializableExtra("intent_extra_userid"));

        VideoPlayActivity player = (VideoPlayActivity) start(play).get();
        // the host's player reports the server's clip ready
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.VideoView));
        waitFor("the clip handed to the player", () -> view.getVideoURIString() != null);
        assertEquals(video(3).getStandardUrl(), view.getVideoURIString());
        // Robolectric never prepares media itself, so the prepared callback is fired by hand; the
        // player must start playback and count the play in response.
        view.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        TextView viewers = (TextView) player.findViewById(R.id.tvViewers);
        // Example: with 41 plays stored before, the label must read 42, and the server record is
        // then checked for 42 too.
        waitFor("the play counted", () -> String.valueOf(plays + 1).equals(viewers.getText().toString()));
        assertEquals(plays + 1, video(3).getPlays());
        assertEquals("Zawadi", ((TextView) player.findViewById(R.id.tvName)).getText().toString());

        tap(player.findViewById(R.id.llLikes));
        TextView status = (TextView) player.findViewById(R.id.tvStatus);
        waitFor("liked", () -> "Liked".equals(status.getText().toString()));
        settle();
        assertEquals(String.valueOf(likes + 1), ((TextView) player.findViewById(R.id.tvLikes)).getText().toString());
        assertEquals(likes + 1, video(3).getLikes());
        // The newest entry in the video's likes list must be this test's user, tying the like to
        // the signed-in account.
        assertEquals(me.getId(), video(3).getLikesUser().get(video(3).getLikesUser().size() - 1).getUserId());
    }

    /** The Videos tab's view. */
    private static View hotVideos() {
        // Hosts a new VideoFragment over the main screen and returns the fragment's own view
        // rather than the activity's.
        VideoFragment videos = new VideoFragment();
        onMainScreen(videos);
        return videos.getView();
    }

    /** The fragment over the main screen (with its footer), for a user who has seen the go-live tip. */
    static MainActivity onMainScreen(Fragment fragment) {
        // The tip flag is saved before MainActivity is built, so the screen starts as it would for
        // a user who has already seen the tip.
        SPUtil.saveStatus(app(), "sp_key_tip_go_live");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView has a value as soon as this
        // returns, which hotVideos relies on.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return main;
    }

    /** Signs in to Instagram in the app's sign-in dialog as the named account, as the person would in that page. */
    private static void signInToInstagram(String account) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Rather than letting the WebView load the page, the test requests the last loaded sign-in
        // URL itself with the account appended as username and expects a 302 redirect.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "&username=" + account).openConnection();
        // Redirects are not followed so that the Location header can be read and handed to the
        // app.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String redirect = c.getHeaderField("Location");
        c.disconnect();
        // Passing the redirect to the page's WebViewClient lets the app's client see the callback
        // URL as it would during a real navigation.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
    }

    @Test
    public void instagramBindsOnceAndRefusesAnAccountAlreadyBound() throws IOException {
        // The account name comes from the user id, so it is new on each run; the second user
        // reuses it to hit the already-bound refusal.
        String instagram = "ig" + me.getId();
        View host = hotVideos();
        View bind = host.findViewById(R.id.flShare);
        bindInstagram(bind, instagram);
        waitFor("bound", () -> !bind.isShown());
        // server.rows returns the sns table as text; the user's id appearing there shows the
        // binding was stored.
        assertTrue(server.rows("sns").contains("\"userId\":" + me.getId()));

        // A second sign-up makes what follows run as a user other than me.
        UserInfo other = signUp();
        View again = hotVideos();
        View bind2 = again.findViewById(R.id.flShare);
        bindInstagram(bind2, instagram);
        waitFor("refused", () -> "This instagram account is already bind to LiveBaze account!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused bind must leave the row offered and store nothing for the second user.
        assertTrue(bind2.isShown());
        assertFalse(server.rows("sns").contains("\"userId\":" + other.getId()));
    }

    @Test
    public void twitterSignInAfterASignedOutVisitOffersTheInstagramRow() {
        // Clearing the saved login, app cookie and session id makes the fragment open as a guest,
        // for whom the Instagram row is hidden.
        SPUtil.saveUserLoginInfo(app(), null);
        SPUtil.saveCookieApp(app(), null);
        SPUtil.saveJsessionId(app(), null);
        VideoFragment videos = new VideoFragment();
        onMainScreen(videos);
        View bind = videos.getView().findViewById(R.id.flShare);
        waitFor("the row hidden for a guest", () -> !bind.isShown());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The Twitter button is found by its string resource label rather than by an id.
        tap(text(login.getWindow().getDecorView(), app().getString(R.string.label_sign_in_with_twitter)));
        waitFor("signed in", login::isFinishing);
        // The fragment is not recreated; setUserVisibleHint(true) is the only nudge it gets before
        // the row must show.
        videos.setUserVisibleHint(true);
        waitFor("the row offered", bind::isShown);
    }

    @Test
    public void ownerTurnsAVideoPublicAndPrivateAgain() {
        signIn("amani", "amanipass1");
        // The user id extra selects whose videos are listed; 2001 is the same user id that
        // video2Status queries.
        AnotherVideoActivity mine = Robolectric.buildActivity(AnotherVideoActivity.class,
                new Intent(app(), AnotherVideoActivity.class).putExtra("intent_extra_userid", 2001)).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.room_list_lv);
        waitFor("my videos", () -> list.getAdapter().getCount() >= 2);
        settle();
        togglePrivacy(list);
    }

    @Test
    public void ownProfileStripBindsInstagramThenTogglesPrivacy() throws IOException {
        signIn("amani", "amanipass1");
        VideoProfileFragment strip = new VideoProfileFragment();
        Bundle args = new Bundle();
        args.putInt("intent_extra_userid", 2001);
        strip.setArguments(args);
        onMainScreen(strip);
        View bind = strip.getView().findViewById(R.id.flShare);
        // A nanoTime suffix gives a new Instagram account each run, so this bind is not refused as
        // already taken.
        bindInstagram(bind, "amani" + System.nanoTime());
        ListView list = (ListView) strip.getView().findViewById(android.R.id.list);
        // Both waits are combined: the bind row hides once bound, and the list must hold exactly
        // two videos before its rows are used.
        waitFor("my latest videos", () -> !bind.isShown() && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        settle();
        togglePrivacy(list);
    }

    /** Makes the Rehearsal video public, then private again, from its row's menu, which offers only the change. */
    private static void togglePrivacy(ListView list) {
        // Runs twice, first expecting the private video to be offered Make public, then the public
        // one to be offered Make private, so the video ends as it began.
        for (String status : new String[]{"Public", "Private"}) {
            tap(rowWithCaption(list, "Rehearsal").findViewById(R.id.ivPrivacy));
            settle();
            // The menu is shown in a popup window, so the newest popup's content is searched for
            // its ListView.
            ListView menu = list(shadowOf(app()).getLatestPopupWindow().getContentView());
            // A single item: the menu offers only the opposite of the current state.
            assertEquals(1, menu.getAdapter().getCount());
            assertEquals("Public".equals(status) ? "Make public" : "Make private", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
            tap(menu.getChildAt(0));
            waitFor("privacy changed", () -> "Privacy Changed".equals(ShadowToast.getTextOfLatestToast())
                    && status.equals(((TextView) rowWithCaption(list, "Rehearsal").findViewById(R.id.tvStatus)).getText().toString()));
            // Resetting toasts stops the first round's Privacy Changed toast from satisfying the
            // second round's wait.
            ShadowToast.reset();
            // Public pairs with stored status 0 and private with 1, read back through
            // video2Status.
            assertEquals("Public".equals(status) ? 0 : 1, video2Status());
        }
    }

    /** Taps the Instagram bind row once it shows and signs in there as the account. */
    private static void bindInstagram(View bind, String account) throws IOException {
        // The row may not show at once, so the tap waits until it is shown rather than hitting a
        // hidden view.
        waitFor("the bind row", () -> bind.isShown());
        tap(bind);
        signInToInstagram(account);
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null when there is none.
     */
    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Lists the first 20 of user 2001's videos ordered by time and returns the status of the one
     * with id 2; get throws if it is not among them.
     */
    private static int video2Status() {
        return HttpApi.getInstance().getService().queryVideos("time", 2001, null, 0, 20).toBlocking().first().getRecord()
                .stream().filter(v -> v.getId() == 2).findFirst().get().getStatus();
    }

    @Test
    public void privateVideoOfAnotherUserShowsUnavailable() {
        // Opened by the newly signed-up user, who does not own video 2, so the player must refuse
        // it with a dialog.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app(), VideoPlayActivity.class).putExtra("intent_extra_userid", 2)).setup().get();
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Video Unavailable", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Confirming the dialog must finish the player.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPlaybackErrorLeavesTheVideoOnTheServer() throws InterruptedException {
        signIn("amani", "amanipass1");
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app(), VideoPlayActivity.class).putExtra("intent_extra_userid", 1)).setup().get();
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.VideoView));
        waitFor("the clip handed to the player", () -> view.getVideoURIString() != null);
        // the host's player fails on the clip (a missing codec, a dropped connection)
        view.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Checked right after the callback, so the error label must appear synchronously.
        assertTrue(player.findViewById(R.id.tvError).isShown());
        // for a while after, the video is still on the server, public as before
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            settle();
            VideoInfo stays = video(1);
            assertTrue(server.rows("videos"), stays != null && stays.getStatus() == 0);
            Thread.sleep(100);
        }
    }

    @Test
    public void uploaderCanBeFollowedAndTheVideoReported() {
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app(), VideoPlayActivity.class).putExtra("intent_extra_userid", 1)).setup().get();
        View follow = player.findViewById(R.id.ivFollow);
        // the button acts once the uploader has loaded (his name shows)
        waitFor("the follow button", () -> follow.isShown() && player.findViewById(R.id.ivReport).isShown()
                && ((TextView) player.findViewById(R.id.tvName)).getText().length() > 0);
        tap(follow);
        // Visibility GONE, not merely hidden, marks a completed follow.
        waitFor("followed", () -> follow.getVisibility() == View.GONE);
        settle();
        // Either key order is accepted, since the row dump's field order is not fixed here.
        assertTrue(server.rows("follows").contains("\"userId\":" + me.getId() + ",\"roomId\":2001")
                || server.rows("follows").contains("\"roomId\":2001,\"userId\":" + me.getId()));

        tap(player.findViewById(R.id.ivReport));
        settle();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        // The report dialog lists reasons as text; Scam is picked and then confirmed with the
        // positive button.
        assertNotNull(text(report.getWindow().getDecorView(), "Scam"));
        tap(text(report.getWindow().getDecorView(), "Scam"));
        tap(report.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("reported", () -> "Report successful.".equals(ShadowToast.getTextOfLatestToast()));
        // The complaint row must tie together type video, target 1, the chosen reason and this
        // user.
        assertTrue(server.rows("complaints").contains("\"type\":\"video\",\"target\":1,\"remark\":\"Scam\",\"userId\":" + me.getId()));
    }
}
