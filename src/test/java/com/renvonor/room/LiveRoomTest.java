/*
 * Runs the live room screen against the stub server. A viewer opens a talent's room through
 * Room.enter, and in most tests a second user, the peer, joins the same room with its own
 * CometClient; every message the peer receives is collected in heard. Tests act through the
 * viewer's UI, then check what the peer heard, the rows the stub server stores (read as JSON
 * through rows), or what the screen shows. settle also advances the main looper's clock, for rows
 * that appear only after animations or delayed posts. leave closes the peer and tears down the
 * last opened room after each test.
 */
package com.renvonor.room;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.http.HttpApi;
import com.renvonor.live.LiveTestBase;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.ui.fragment.DirectMessageChatFragment;
import com.renvonor.ui.fragment.DirectMessageFragment;
import com.renvonor.ui.fragment.RankingTabsFragment;
import com.renvonor.ui.fragment.TotalRankingFragment;
import com.renvonor.util.SPUtil;

import net.priralix.socket.CometClient;
import net.priralix.socket.MessageReceiver;
import net.priralix.socket.RespRecevier;
import net.priralix.socket.message.BroadcastResp;
import net.priralix.socket.message.DiceGameRespMessage;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.LikeMessage;
import net.priralix.socket.message.Message;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.Text;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Watching a live room: MobileRoomLiveActivity against the stub server's room socket and HTTP API. */
public class LiveRoomTest extends LiveTestBase {

    /**
     * Rooms are keyed by the talent's user id; this id is used by enter, by every peer join in
     * this room, and in the shared link.
     */
    private static final int TALENT = 2003; // baraka, off air in the seed

    /** What the other user in the room (the talent, or a viewer) hears over its own socket. */
    private final List<Message> heard = new CopyOnWriteArrayList<>();
    /**
     * The last socket opened by enter or a test; tests that open several close each one before
     * opening the next.
     */
    private CometClient peer;
    /**
     * Static, so leave sets it back to null once it has run the room through pause, stop and
     * destroy.
     */
    private static ActivityController<MobileRoomLiveActivity> opened;

    @After
    public void leave() {
        // Guest tests without a peer leave this null.
        if (peer != null) peer.close();
        if (opened != null) opened.pause().stop().destroy();
        opened = null;
    }

    @Test
    public void talentGoesLiveViewerPlaysAndChats() {
        // The peer here is the talent's own account, so broadcast can start the show.
        MobileRoomLiveActivity room = enter("alice", "baraka");
        View noLive = room.findViewById(R.id.mobile_room_no_live);
        broadcast();
        View player = room.findViewById(R.id.pl_video_view);
        // The player is shown and the off-air view hidden once the stream starts.
        waitFor("the stream playing", () -> player.getVisibility() == View.VISIBLE && noLive.getVisibility() == View.GONE);

        // The player reports an error; "reload" opens the stream again without a new failure.
        room.onError(null, -1);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogSays("Video load failed, reload?"));
        tap(failed.getButton(AlertDialog.BUTTON_POSITIVE));
        // Reloading raises no second dialog: the latest dialog is still the first one, now
        // dismissed.
        assertSame(failed, ShadowDialog.getLatestDialog());
        assertFalse(failed.isShowing());

        chat(room, "hello room");
        waitFor("the talent hearing the chat", () -> heard(heard, Text.class, "hello room") != null);
        // A chat line to the whole room carries -1 as its recipient.
        assertEquals(Integer.valueOf(-1), heard(heard, Text.class, "hello room").getToUser());
        // settle is used because the viewer's own line reaches the list only after delayed posts
        // run.
        settle("the viewer's own line", () -> shown(room, "hello room"));
    }

    @Test
    public void guestWatchesButMustLogInToSendGifts() {
        // A null viewer enters as a guest; with no peer, heard stays empty.
        MobileRoomLiveActivity room = enter(null, null);
        tap(room.findViewById(R.id.mobile_room_gift_btn));
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The gift panel stays hidden; the only effect of the tap is the login screen's intent.
        assertEquals(View.GONE, room.findViewById(R.id.mobile_room_gift_view).getVisibility());
    }

    @Test
    public void firstTapLikesOnceEveryTapDrawsAHeart() {
        MobileRoomLiveActivity room = enter("alice", "baraka");
        View surface = room.findViewById(R.id.image_surface);
        tap(surface);
        // Two taps on the surface; afterwards the peer must have heard exactly one like from user
        // 1001, while a like row is shown.
        tap(surface);
        settle("the like row", () -> shown(room, "Alice likes this room"));
        // The chat line sent after the taps is what the test waits for before counting the peer's
        // likes.
        chat(room, "after the taps");
        waitFor("the chat after the taps", () -> heard(heard, Text.class, "after the taps") != null);
        int likes = 0;
        for (Message m : heard) {
            if (m instanceof LikeMessage && Integer.valueOf(1001).equals(m.getFromUser())) likes++;
        }
        assertEquals(1, likes);
    }

    @Test
    public void giftIsPaidOnTheServerAndRanksTheSender() throws Exception {
        MobileRoomLiveActivity room = enter("alice", "baraka");

        tap(room.findViewById(R.id.mobile_room_gift_btn));
        View panel = room.findViewById(R.id.mobile_room_gift_view);
        // The grid's cells exist only once the main clock has advanced, so this is a settle rather
        // than a wait.
        settle("the gift grid", () -> first(panel, GridView.class) != null && first(panel, GridView.class).getChildCount() > 0);
        GridView grid = first(panel, GridView.class);
        tap(grid.getChildAt(1)); // Heart, 50
        ((EditText) panel.findViewById(R.id.mobile_room_gift_quantity)).setText("3");
        tap(panel.findViewById(R.id.mobile_room_gift_send));

        waitFor("the talent seeing the gift", () -> heard(heard, Gift.class, null) != null);
        assertEquals("Heart", heard(heard, Gift.class, null).getName());
        // Three at 50 each cost 150; the balance is read from the server's users table, not from
        // the app.
        assertEquals(4850, user(1001).getInt("money"));
        TextView balance = (TextView) panel.findViewById(R.id.tvBalance);
        // The panel's balance changes only after the server sends the gift back to the viewer.
        waitFor("the balance after the echo", () -> "4850".equals(balance.getText().toString()));

        tap(room.findViewById(R.id.fan_ranking_fl));
        // The ranking fragment is looked up by its tag, and its container has to show the sender
        // before the total is checked.
        settle("the fan ranking", () -> room.getSupportFragmentManager().findFragmentByTag("fanranking") instanceof RankingTabsFragment
                && contains(room.findViewById(R.id.fan_ranking_container), "Alice"));
        // The ranking shows the 150 the sender spent.
        assertTrue(contains(room.findViewById(R.id.fan_ranking_container), "150"));
    }

    @Test
    public void tappedFanBelowTheTopThreeOpensThatFan() {
        // Four fans gift in the room, each over their own socket; Zawadi's Rose places her 4th.
        for (String[] fan : new String[][]{{"dennis", "5"}, {"brian", "4"}, {"amani", "3"}, {"zawadi", "1"}}) {
            // Cleared every round, so the wait below can only match this fan's gift.
            heard.clear();
            UserInfo u = login(fan[0]);
            peer = join(u, TALENT);
            // Each fan sends one gift of the listed id to the talent's room.
            peer.sendGift(u.getId(), TALENT, Integer.valueOf(fan[1]), 1);
            waitFor(fan[0] + "'s gift", () -> heard.stream().anyMatch(m -> m instanceof Gift && u.getId().equals(m.getFromUser())));
            // Closed before the next fan joins, so at most one extra socket is open at a time.
            peer.close();
        }
        // The viewer is alone in the room; the fans' gifts are already on the server.
        MobileRoomLiveActivity room = enter("alice", null);
        waitFor("the talent loaded", () -> "Baraka".equals(((TextView) room.findViewById(R.id.mobile_room_talent_name)).getText().toString()));
        tap(room.findViewById(R.id.fan_ranking_fl));
        View ranking = room.findViewById(R.id.fan_ranking_container);
        settle("the 4th fan listed", () -> contains(ranking, "Zawadi"));
        // Taps the fan's name inside the first list under the ranking, where fans below the top
        // three are listed.
        tap(withText(first(ranking, ListView.class), "Zawadi"));
        // The tapped row starts a screen for user id 2002, the fan placed fourth.
        assertEquals(2002, nextStarted().getIntExtra("intent_extra_userid", -1));
        // The total ranking's tab lists her 4th as well.
        tap(withText(ranking, "Total Ranking"));
        drawn(room);
        View total = null;
        // The total-ranking fragment is a child of the tagged ranking fragment and is found by its
        // type.
        for (Fragment f : room.getSupportFragmentManager().findFragmentByTag("fanranking").getChildFragmentManager().getFragments()) {
            if (f instanceof TotalRankingFragment) total = f.getView();
        }
        tap(withText(first(total, ListView.class), "Zawadi"));
        assertEquals(2002, nextStarted().getIntExtra("intent_extra_userid", -1));
    }

    @Test
    public void followButtonFollowsTheTalentOverTheSocket() throws Exception {
        MobileRoomLiveActivity room = enter("alice", null);
        View follow = room.findViewById(R.id.follow_top_button);
        waitFor("the follow button", () -> follow.getVisibility() == View.VISIBLE);
        // Following from the top button goes over the room socket rather than HTTP.
        tap(room.findViewById(R.id.follow_top_button));
        waitFor("the button gone", () -> follow.getVisibility() == View.GONE);
        // The server's follows table then holds the pair viewer 1001, room TALENT.
        assertTrue(follows(1001, TALENT));
        settle("the follow row", () -> shown(room, "You are now following Baraka"));

        // The talent's card unfollows over the socket too.
        tap(room.findViewById(R.id.mobile_room_talent_image));
        View unfollow = room.findViewById(R.id.mobile_room_dialog_unfollow);
        waitFor("the talent's card", () -> unfollow.getVisibility() == View.VISIBLE);
        tap(room.findViewById(R.id.mobile_room_dialog_unfollow));
        // Unfollowing from the card brings the top follow button back, and removes the server's
        // row.
        waitFor("the follow button back", () -> follow.getVisibility() == View.VISIBLE);
        assertFalse(follows(1001, TALENT));
    }

    @Test
    public void ownFollowRowKeepsItsTextWhenScrolledBackAfterAnotherFollower() throws Exception {
        // The viewer is user 1004 (dennis) and the peer is user 1002, so a second follower can be
        // sent from the peer.
        MobileRoomLiveActivity room = enter("dennis", "brian");
        tap(room.findViewById(R.id.follow_top_button));
        settle("the follow row", () -> shown(room, "You are now following Baraka"));
        // The peer follows as user 1002, which adds another follower's row to the viewer's chat.
        peer.follow(1002, TALENT, true, ignored());
        settle("Brian's follow row", () -> shown(room, "News: Brian became a fan"));
        RecyclerView msgs = (RecyclerView) room.findViewById(R.id.mobile_room_messages);
        int rows = msgs.getAdapter().getItemCount();
        // Thirty lines push the viewer's own follow row off screen, so the list can reuse its row
        // view.
        for (int i = 0; i < 30; i++) peer.sendMulticatText(1002, TALENT, "line " + i);
        settle("the chat lines", () -> msgs.getAdapter().getItemCount() == rows + 30);
        // Swipes upward at most ten times, stopping once the list can scroll no further down.
        for (int i = 0; i < 10 && msgs.canScrollVertically(1); i++) swipe(msgs, 0, -400);
        // The own row has to be off screen before scrolling back, or the later check would prove
        // nothing.
        assertFalse(shown(room, "You are now following Baraka"));
        for (int i = 0; i < 10 && msgs.canScrollVertically(-1); i++) swipe(msgs, 0, 400);
        // Read before the cleanup and asserted after it, so both follows are undone even when the
        // check fails.
        boolean kept = shown(room, "You are now following Baraka");
        peer.follow(1002, TALENT, false, ignored());
        // The viewer's own follow is undone through the app's HTTP service.
        assertTrue(HttpApi.getInstance().getService().unfollow(TALENT).toBlocking().first().isSucc());
        assertTrue(kept);
    }

    @Test
    public void userCardFollowsOtherUsersOverHttpAndAddressesChat() throws Exception {
        MobileRoomLiveActivity room = enter("alice", "brian");
        openCard(room, "Brian");
        // User 1002's sent count as the card shows it.
        assertEquals("9000", ((TextView) room.findViewById(R.id.mobile_room_dialog_fans_tk_sent_count)).getText().toString());
        ProgressBar level = (ProgressBar) room.findViewById(R.id.mProgressLevel);
        waitFor("the level progress", () -> level.getProgress() == 45); // 9000 of level 5's 20000
        TextView fans = (TextView) room.findViewById(R.id.mobile_room_dialog_fans_count);
        // The fan count is expected to be 0 before the follow and 1 after it.
        assertEquals("0", fans.getText().toString());
        tap(room.findViewById(R.id.mobile_room_dialog_follow));
        waitFor("following Brian", () -> room.findViewById(R.id.mobile_room_dialog_unfollow).getVisibility() == View.VISIBLE);
        assertEquals("1", fans.getText().toString());
        assertTrue(follows(1001, 1002));
        tap(room.findViewById(R.id.mobile_room_dialog_unfollow));
        waitFor("unfollowed", () -> room.findViewById(R.id.mobile_room_dialog_follow).getVisibility() == View.VISIBLE);
        assertFalse(follows(1001, 1002));
        // The follow and unfollow notes lie over the chat bar until they pass, as a person sees.
        settle("the notes gone", () -> room.findViewById(R.id.snackbar_text) == null);

        tap(room.findViewById(R.id.mobile_room_dialog_chat));
        // After choosing chat on the card, the hint names the addressee.
        assertEquals("@Brian: ", ((EditText) room.findViewById(R.id.mobile_room_chat_et)).getHint().toString());
        ((EditText) room.findViewById(R.id.mobile_room_chat_et)).setText("hi brian");
        tap(room.findViewById(R.id.mobile_room_chat_send_btn));
        waitFor("Brian hearing his line", () -> heard(heard, Text.class, "hi brian") != null);
        Text line = heard(heard, Text.class, "hi brian");
        // An addressed line carries the recipient's id and nickname, unlike the -1 of a room-wide
        // line.
        assertEquals(Integer.valueOf(1002), line.getToUser());
        assertEquals("Brian", line.getReceiver());
    }

    @Test
    public void muteWithoutTheRightOffersVip() throws Exception {
        MobileRoomLiveActivity room = enter("alice", "carol");
        openCard(room, "Carol");
        // Picks mute from the manage menu, then the five-minute item of its submenu.
        manage(room, R.string.menu_room_mute, R.string.menu_room_5min);
        waitFor("the refusal", () -> dialogSays("You are not allowed to perform this action!"));
        // Confirming the refusal dialog starts the main screen with the VIP extra set.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent vip = nextStarted();
        assertEquals(MainActivity.class.getName(), vip.getComponent().getClassName());
        assertTrue(vip.getBooleanExtra("intent_extra_vip", false));
        MainActivity main = (MainActivity) start(vip).get();
        // The main screen's fragment tagged "store" has to be shown with a non-empty VIP list.
        waitFor("the store's VIP list", () -> {
            android.support.v4.app.Fragment store = main.getSupportFragmentManager().findFragmentByTag("store");
            View vips = store == null || store.getView() == null ? null : store.getView().findViewById(R.id.store_vip_list_lv);
            return vips != null && vips.isShown() && ((android.widget.ListView) vips).getCount() > 0;
        });
    }

    @Test
    public void vipBootsAUserOutOfTheRoom() throws Exception {
        // The viewer is user 1002, who has VIP in the user-info test, so booting succeeds where
        // muting was refused.
        MobileRoomLiveActivity room = enter("brian", "carol");
        openCard(room, "Carol");
        manage(room, R.string.menu_room_boot, R.string.menu_room_1hour);
        waitFor("the boot confirmed", () -> dialogSays("Boot Successful!"));
        // The booted peer is told with a kick notice whose event is close.
        waitFor("Carol told", () -> {
            for (Message m : heard) {
                if (m instanceof Notice && ((Notice) m).getType() == Notice.TYPE_KICK && ((Notice) m).getEventType() == Notice.EVENT_CLOSE) return true;
            }
            return false;
        });
        // Once the peer is gone, only the viewer counts as online.
        waitFor("the online count", () -> "1".equals(((TextView) room.findViewById(R.id.mobile_room_online_number)).getText().toString()));
    }

    @Test
    public void reportSendsAComplaintWithTheChosenReason() throws Exception {
        MobileRoomLiveActivity room = enter("alice", "carol");
        openCard(room, "Carol");
        // Report has no submenu, so one title is enough.
        manage(room, R.string.menu_room_report);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(withText(report.findViewById(R.id.radiogroup), "Scam"));
        tap(report.getButton(AlertDialog.BUTTON_POSITIVE));
        // Exactly one row is expected, so the complaints table must be empty when this test
        // starts.
        waitFor("the complaint stored", () -> rows("complaints").length() == 1);
        JSONObject row = rows("complaints").getJSONObject(0);
        assertEquals("user", row.getString("type"));
        // 1003 is the id of the reported user, whose card was opened.
        assertEquals(1003, row.getInt("target"));
        assertEquals("Scam", row.getString("remark"));
        assertEquals(1001, row.getInt("userId"));
    }

    @Test
    public void directMessagesOpenInTheRoom() throws Exception {
        MobileRoomLiveActivity room = enter("alice", "carol");
        waitFor("the talent loaded", () -> "Baraka".equals(((TextView) room.findViewById(R.id.mobile_room_talent_name)).getText().toString()));
        tap(room.findViewById(R.id.mobile_room_direct_msg_btn));
        settle("the inbox", () -> room.getSupportFragmentManager().findFragmentByTag("direct_msg") instanceof DirectMessageFragment
                && contains(room.findViewById(R.id.fan_ranking_container), "Amani"));
        // The back key closes the inbox; idling then runs the queued fragment change before the
        // card is opened.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        openCard(room, "Carol");
        // The card's message button opens the chat fragment tagged direct_msg_chat.
        tap(room.findViewById(R.id.mobile_room_msg_dialog_chat));
        settle("the chat with Carol", () -> room.getSupportFragmentManager().findFragmentByTag("direct_msg_chat") instanceof DirectMessageChatFragment
                && room.findViewById(R.id.etMessage) != null);
        ((EditText) room.findViewById(R.id.etMessage)).setText("private hello");
        tap(room.findViewById(R.id.sendButton));
        waitFor("the message stored", () -> rows("messages").toString().contains("private hello"));
        // The newest stored message is the one just sent.
        JSONObject sent = rows("messages").getJSONObject(rows("messages").length() - 1);
        assertEquals(1001, sent.getInt("senderId"));
        assertEquals(1003, sent.getInt("receiverId"));
    }

    @Test
    public void talentsDiceRollShowsTheRolledFacesInTheChat() {
        MobileRoomLiveActivity room = enter("alice", "baraka");
        // The reply is read only after settle has waited for the dice row.
        DiceGameRespMessage<?>[] resp = roll("6|1|3");
        View msgs = room.findViewById(R.id.mobile_room_messages);
        settle("the dice row", () -> withText(msgs, "Baraka rolled 3 dices") != null);
        assertEquals("000000", resp[0].getCode());
        assertFacesSixOneThree(msgs);
    }

    @Test
    public void anEarlierDiceRollKeepsItsFacesWhenScrolledBackAfterLaterRolls() {
        MobileRoomLiveActivity room = enter("alice", "baraka");
        RecyclerView msgs = (RecyclerView) room.findViewById(R.id.mobile_room_messages);
        roll("6|1|3");
        settle("the dice row", () -> withText(msgs, "Baraka rolled 3 dices") != null);
        int rows = msgs.getAdapter().getItemCount();
        // Twelve later rolls push the first dice row off screen, so its view can be reused for
        // other rolls.
        for (int i = 0; i < 12; i++) roll("2|2|4");
        settle("the later rolls", () -> msgs.getAdapter().getItemCount() == rows + 12);
        // Swipes down until the list reaches its top, at most ten times.
        for (int i = 0; i < 10 && msgs.canScrollVertically(-1); i++) swipe(msgs, 0, 400);
        // the topmost dice row is the first roll again
        assertFacesSixOneThree(msgs);
    }

    /** The talent (the peer) rolls; the answer lands in the returned slot. */
    private DiceGameRespMessage<?>[] roll(String outcome) {
        // One-element holder the anonymous receiver can write to; the slot stays null until the
        // reply arrives.
        final DiceGameRespMessage<?>[] resp = new DiceGameRespMessage<?>[1];
        // The peer must be the talent's own socket for this roll.
        peer.diceGame(TALENT, outcome, new RespRecevier<DiceGameRespMessage<String>>() {
            @Override public void fail() { }
            @Override public void receive(DiceGameRespMessage<String> msg) { resp[0] = msg; }
        });
        return resp;
    }

    /** A receiver for a command whose reply the test doesn't read. */
    private static <T> RespRecevier<T> ignored() {
        return new RespRecevier<T>() {
            @Override public void fail() { }
            @Override public void receive(T msg) { }
        };
    }

    /** The "rolled 3 dices" row shows 6, 1 and 3 and no fourth die. */
    private static void assertFacesSixOneThree(View msgs) {
        // The dice images sit beside the text in the row, so they are found through the text
        // view's parent.
        View row = (View) withText(msgs, "Baraka rolled 3 dices").getParent();
        int[] dice = {R.id.chat_dice_1, R.id.chat_dice_2, R.id.chat_dice_3};
        int[] faces = {R.drawable.dice_6, R.drawable.dice_1, R.drawable.dice_3};
        for (int i = 0; i < 3; i++) {
            // Compares the resource each die image was created from with the expected face, in
            // order.
            assertEquals(faces[i], shadowOf(((ImageView) row.findViewById(dice[i])).getDrawable()).getCreatedFromResId());
        }
        // A three-dice roll hides the fourth die.
        assertEquals(View.GONE, row.findViewById(R.id.chat_dice_4).getVisibility());
    }

    @Test
    public void shareSheetSendsTheRoomLinkToTheChosenApp() {
        MobileRoomLiveActivity room = enter("alice", null);
        waitFor("the talent loaded", () -> "Baraka".equals(((TextView) room.findViewById(R.id.mobile_room_talent_name)).getText().toString()));
        PackageInfo skype = new PackageInfo();
        skype.packageName = "com.skype.raider";
        // Installing this package gives the share sheet's option a target app.
        shadowOf(room.getPackageManager()).installPackage(skype);
        tap(room.findViewById(R.id.mobile_room_share_btn));
        View sheet = room.findViewById(R.id.share_intent_layout);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        tap(sheet.findViewById(R.id.share_skype));
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.skype.raider", send.getPackage());
        // The shared text ends with the room's link, built from the talent id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://www.videoroom.example/stream?v=" + TALENT));
    }

    @Test
    public void verticalSwipeMovesToTheNextPopularRoom() {
        // Amani's room, live in the seed; Brian in it puts it first of the popular rooms.
        peer = join(login("brian"), 2001);
        MobileRoomLiveActivity room = enter("alice", null);
        TextView name = (TextView) room.findViewById(R.id.mobile_room_talent_name);
        waitFor("the room and its neighbours", () -> "Baraka".equals(name.getText().toString())
                && ((ImageView) room.findViewById(R.id.ivTop)).getDrawable() != null);
        View surface = room.findViewById(R.id.image_surface);
        // An upward swipe over 40% of the screen height moves to the next room.
        swipe(surface, 0, -0.4f * surface.getResources().getDisplayMetrics().heightPixels);
        waitFor("the next room", () -> "Amani".equals(name.getText().toString()));
        // The peer in the next room hears an Enter from user 1001.
        waitFor("Brian seeing Alice enter", () -> {
            for (Message m : heard) {
                if (m instanceof Enter && Integer.valueOf(1001).equals(m.getFromUser())) return true;
            }
            return false;
        });
        chat(room, "hello next room");
        waitFor("Brian hearing the chat", () -> heard(heard, Text.class, "hello next room") != null);
    }

    // ---- helpers ----

    /** Logs a seeded user in (password: the account and "pass1") and stores it as LoginActivity does. */
    private static UserInfo login(String account) {
        // Password is the account name followed by "pass1".
        UserInfo u = signIn(account, account + "pass1");
        ConfigInfo config = HttpApi.getInstance().getService().queryConfigs().toBlocking().first().getRecord();
        SystemConfig.setConfigs(config); // as LoadingActivity does at start
        // The configs are also saved to preferences, alongside the in-memory copy.
        SPUtil.saveConfigInfo(RuntimeEnvironment.getApplication(), config);
        return u;
    }

    /**
     * The peer (if any) and then the viewer (null: a guest) log in; the viewer opens the talent's room as a home
     * list does, through Room.enter, and taps its first-visit tips away; the peer joins the room with its own
     * socket. Returns once the viewer's room is connected (the talent is off air).
     */
    private MobileRoomLiveActivity enter(String viewer, String peerAccount) {
        // The peer logs in first and the viewer last, so the viewer's login is the latest one made
        // before the room opens.
        UserInfo p = peerAccount == null ? null : login(peerAccount);
        if (viewer != null) login(viewer);
        // A bare started activity serves as the context Room.enter starts from; its start is
        // recorded and picked up just below.
        Room.enter(org.robolectric.Robolectric.buildActivity(Activity.class).setup().get(), TALENT);
        Intent intent = nextStarted();
        assertEquals(MobileRoomLiveActivity.class.getName(), intent.getComponent().getClassName());
        // Kept in opened so that leave tears it down.
        opened = start(intent);
        MobileRoomLiveActivity room = opened.get();
        tapAwayTips(room);
        // The peer joins only after the viewer's room has opened.
        if (p != null) peer = join(p, TALENT);
        waitFor("the room connected", () -> room.findViewById(R.id.mobile_room_no_live).getVisibility() == View.VISIBLE);
        return room;
    }

    /** Another user's side of a room: its own CometClient, as that user's app holds it, once connected. */
    private CometClient join(UserInfo u, int talentId) {
        // The room is named by the talent id; the trailing numbers are passed as they stand.
        CometClient c = new CometClient(server.roomHost(), talentId, u.getId(), u.getAuthCode(), 2, 0, 0);
        // "*" registers for every message; heard is a copy-on-write list because the socket thread
        // adds to it while the test reads it.
        c.registerReceiver("*", (MessageReceiver<Message>) heard::add);
        c.start();
        // Joining counts as done once a connection-success notice arrives.
        waitFor(u.getNickname() + " connected", () -> {
            for (Message m : heard) {
                if (m instanceof Notice && ((Notice) m).getEventType() == Notice.EVENT_CONNECTION && ((Notice) m).getType() == Notice.TYPE_CONNECTION_SUCCESS) return true;
            }
            return false;
        });
        return c;
    }

    /** The talent starts its show. */
    private void broadcast() {
        final BroadcastResp[] resp = new BroadcastResp[1];
        // The talent starts its show; the reply lands in the one-element holder.
        peer.startBroadcast(1, "show", new RespRecevier<BroadcastResp>() {
            @Override public void fail() { }
            @Override public void receive(BroadcastResp msg) { resp[0] = msg; }
        });
        // Waits for the reply before reading its code.
        waitFor("the broadcast accepted", () -> resp[0] != null);
        assertEquals("000000", resp[0].getCode());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Message> T heard(List<Message> heard, Class<T> type, String content) {
        for (Message m : heard) {
            // A null content matches the first message of the type; otherwise only a Text with
            // exactly that content matches.
            if (type.isInstance(m) && (content == null || (m instanceof Text && content.equals(((Text) m).getContent())))) return (T) m;
        }
        return null;
    }

    private static void chat(Activity room, String text) {
        // Tapping the chat button brings up the input before the text is set.
        tap(room.findViewById(R.id.mobile_room_chat_btn));
        ((EditText) room.findViewById(R.id.mobile_room_chat_et)).setText(text);
        tap(room.findViewById(R.id.mobile_room_chat_send_btn));
    }

    /** Opens the user card from that user's "entered" row in the chat, and waits for its details. */
    private static void openCard(MobileRoomLiveActivity room, String nickname) {
        View msgs = room.findViewById(R.id.mobile_room_messages);
        waitFor(nickname + "'s row", () -> withText(msgs, nickname) != null);
        // Taps the first shown view whose text contains the nickname, the user's row in the chat.
        tap(withText(msgs, nickname));
        View card = room.findViewById(R.id.mobile_room_user_dialog);
        waitFor(nickname + "'s card", () -> card.getVisibility() == View.VISIBLE
                && ((TextView) room.findViewById(R.id.mobile_room_dialog_fans_count)).getText().length() > 0);
        assertEquals(nickname, ((TextView) room.findViewById(R.id.mobile_room_dialog_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the card's manage menu, tapping through the titles given (a submenu's, then its item's). */
    private static void manage(MobileRoomLiveActivity room, int... titles) {
        tap(room.findViewById(R.id.mobile_room_user_dialog_manage));
        for (int title : titles) {
            // Each tap opens a new popup, so the latest one holds the next title.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            tap(withText(popup.getContentView(), room.getString(title)));
        }
    }

    private static boolean dialogSays(String text) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and it must still be showing.
        return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), text) != null;
    }

    private boolean follows(int userId, int roomId) throws Exception {
        // Read fresh from the server on every call, so waits see changes.
        JSONArray f = rows("follows");
        for (int i = 0; i < f.length(); i++) {
            if (f.getJSONObject(i).getInt("userId") == userId && f.getJSONObject(i).getInt("roomId") == roomId) return true;
        }
        return false;
    }

    private JSONObject user(int id) throws Exception {
        JSONArray u = rows("users");
        for (int i = 0; i < u.length(); i++) {
            if (u.getJSONObject(i).getInt("id") == id) return u.getJSONObject(i);
        }
        return null;
    }

    /** Like waitFor, but the main thread's clock runs too (animations, delayed posts). */
    private static void settle(String what, Callable<Boolean> condition) {
        // Gives up ten seconds of wall time after the start.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                // Each round moves the main clock 100 ms, then sleeps 20 ms of real time for the
                // socket and network threads.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            // Assertion failures and runtime exceptions pass through unchanged; checked ones are
            // wrapped below.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View v, Class<T> type) {
        // Depth-first; v itself is returned when it already has the type.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static View withText(View v, String text) {
        if (v == null) return null;
        // Matches only shown views whose text contains the string, not views that equal it
        // exactly.
        if (v instanceof TextView && v.isShown() && String.valueOf(((TextView) v).getText()).contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** True when a row of the room's chat list shows the text. */
    private static boolean shown(Activity a, String text) {
        // Searches only the chat list, so the same text in a dialog or the card doesn't count.
        return withText(a.findViewById(R.id.mobile_room_messages), text) != null;
    }

    private static boolean contains(View v, String text) {
        return withText(v, text) != null;
    }

    JSONArray rows(String table) throws Exception {
        // The stub server gives the table as JSON array text, parsed here on each call.
        return new JSONArray(server.rows(table));
    }
}
