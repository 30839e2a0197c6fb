/*
 * Tests direct messages between the signed-up user and user 2002, Zawadi, along with the official
 * account 1 and room 2003. Each test starts from a new sign-up kept in me and installs the
 * server's config through useConfig. The flows cover the inbox, the user search and the chat
 * screen, paging of older history, refusals across platforms, a pushed message reaching an open
 * chat, and the room's own message panels after a pause and resume. The checks compare screen rows
 * with what queryDirectMessage returns from the server. Pushes are delivered by calling
 * FCMMessageService directly with a built RemoteMessage.
 */
package com.renvonor.messages;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.google.firebase.messaging.RemoteMessage;
import com.renvonor.common.FlowTest;
import com.renvonor.common.fcm.FCMMessageService;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.UserDirectMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.DirectMessageActivity;
import com.renvonor.ui.activity.DirectMessageDetailActivity;
import com.renvonor.ui.activity.GetDirectUserActivity;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.ui.Room;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs the seeded users 2002 and 1 and the room 2003 used below.
 */
public class DirectMessageTest extends FlowTest {

    /**
     * The user signed up for the current test. Its id is the expected sender and the push topic.
     */
    private UserInfo me;

    @Before
    public void seedAndSignIn() {
        // Signs up a new user before every test, so no test sees messages left by another.
        me = signUp();
    }

    @Test
    public void inboxPickUserBySearchAndSend() {
        useConfig(serverConfig());
        ActivityController<DirectMessageActivity> inboxScreen = Robolectric.buildActivity(DirectMessageActivity.class).setup();
        DirectMessageActivity inbox = inboxScreen.get();
        RecyclerView threads = (RecyclerView) inbox.findViewById(R.id.recycler_view);
        // The new user has no threads, so the inbox shows its no-data view.
        waitFor("an empty inbox", () -> inbox.findViewById(R.id.tvNoDataFound).isShown());

        tap(inbox.findViewById(R.id.fab));
        GetDirectUserActivity search = (GetDirectUserActivity) start(nextStarted()).get();
        ((EditText) search.findViewById(R.id.search_edt)).setText("zawadi");
        // The search button is found by its label text rather than by an id.
        tap(text(search.getWindow().getDecorView(), search.getString(R.string.label_search)));
        ListView found = (ListView) search.findViewById(R.id.search_lv);
        waitFor("search results", () -> found.getChildCount() > 0);
        tap(found.getChildAt(0));
        Intent chat = nextStarted();
        // The first search hit is expected to open a chat with user 2002.
        assertEquals(Integer.valueOf(2002), ((UserInfo) chat.getSerializableExtra("intent_extra_userinfo")).getId());

        DirectMessageDetailActivity detail = (DirectMessageDetailActivity) start(chat).get();
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recycler_view);
        waitFor("empty history", () -> detail.findViewById(R.id.tvNoDataFound).isShown());
        ((EditText) detail.findViewById(R.id.etMessage)).setText("Hello Zawadi");
        tap(detail.findViewById(R.id.sendButton));
        waitFor("the sent bubble", () -> rows.getAdapter().getItemCount() == 1);
        // Reads the conversation with 2002 back from the server. It must hold exactly the one sent
        // message, with me as the sender.
        List<UserDirectMessage> stored = HttpApi.getInstance().getService().queryDirectMessage(2002, 0, 16).toBlocking().first().getRecord();
        assertEquals(1, stored.size());
        assertEquals("Hello Zawadi", stored.get(0).getMessage());
        assertEquals(me.getId(), stored.get(0).getSenderId());

        detail.finish();
        search.finish();
        // Pausing and resuming the inbox is expected to reload it, so the new thread appears
        // without the screen being built again.
        inboxScreen.pause().resume();
        waitFor("the new thread", () -> threads.getAdapter().getItemCount() == 1);
        settle();
        // Opening the thread must start the chat screen for the same user 2002.
        tap(threads, 0);
        chat = nextStarted();
        assertEquals(DirectMessageDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Integer.valueOf(2002), ((UserInfo) chat.getSerializableExtra("intent_extra_userinfo")).getId());
    }

    @Test
    public void historyPagesOlderOnScrollUp() throws InterruptedException {
        useConfig(serverConfig());
        for (int i = 0; i < 20; i++) {
            // Each send must succeed on the server before the next one starts.
            assertTrue(HttpApi.getInstance().getService().sendDirectMessage(2002, "m" + i, 2).toBlocking().first().isSucc());
            // Keeps the sends a couple of milliseconds apart, so the m0 to m19 order the test
            // expects does not depend on equal send times.
            Thread.sleep(2);
        }
        DirectMessageDetailActivity detail = Robolectric.buildActivity(DirectMessageDetailActivity.class,
                new Intent(app(), DirectMessageDetailActivity.class).putExtra("intent_extra_userinfo", user(2002, "Zawadi", "android")))
                .setup().get();
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // newest 15 and the load-more row
        waitFor("first page", () -> rows.getAdapter().getItemCount() == 16);
        settle();
        // Position 15 holds m19, the newest of the 20, so the first page is m5 to m19 in order,
        // with the load-more row before them.
        assertEquals("m19", rowText(rows, 15));
        // Scrolls far past the top to trigger loading of older messages.
        rows.scrollBy(0, -100000);
        // Twenty rows means the five older messages were added and the load-more row has gone,
        // leaving m0 first.
        waitFor("older page", () -> rows.getAdapter().getItemCount() == 20);
        assertEquals("m0", rowText(rows, 0));
    }

    @Test
    public void sendRefusedAcrossPlatformsAndToOfficialAccount() {
        ConfigInfo config = serverConfig();
        // "0" turns off sending across platforms, and the chat partner below is given the "ios"
        // platform.
        config.setMulti_plat_inbox_support("0");
        useConfig(config);
        DirectMessageDetailActivity detail = Robolectric.buildActivity(DirectMessageDetailActivity.class,
                new Intent(app(), DirectMessageDetailActivity.class).putExtra("intent_extra_userinfo", user(2002, "Zawadi", "ios")))
                .setup().get();
        waitFor("empty history", () -> detail.findViewById(R.id.tvNoDataFound).isShown());
        ((EditText) detail.findViewById(R.id.etMessage)).setText("across");
        tap(detail.findViewById(R.id.sendButton));
        assertEquals("Oops! You can not send direct message to user from different platform!", ShadowToast.getTextOfLatestToast());
        // A condition that is already true. The server check that follows expects no message to
        // have been stored.
        waitFor("idle", () -> true);
        assertTrue(HttpApi.getInstance().getService().queryDirectMessage(2002, 0, 16).toBlocking().first().getRecord().isEmpty());

        DirectMessageDetailActivity official = Robolectric.buildActivity(DirectMessageDetailActivity.class,
                new Intent(app(), DirectMessageDetailActivity.class).putExtra("intent_extra_userinfo", user(1, "LiveBaze", "android")))
                .setup().get();
        // The chat with user 1 hides its whole bottom bar, so there is no way to send there.
        assertEquals(View.GONE, official.findViewById(R.id.chatBottomLL).getVisibility());
    }

    @Test
    public void pushedMessageJoinsTheOpenChat() {
        useConfig(serverConfig());
        DirectMessageDetailActivity detail = Robolectric.buildActivity(DirectMessageDetailActivity.class,
                new Intent(app(), DirectMessageDetailActivity.class).putExtra("intent_extra_userinfo", user(2002, "Zawadi", "android")))
                .setup().get();
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recycler_view);
        waitFor("empty history", () -> detail.findViewById(R.id.tvNoDataFound).isShown());
        pushHabariFromZawadi();
        // The pushed message is added to the open chat without a reload, and the no-data view goes
        // away.
        waitFor("the pushed message", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Habari", rowText(rows, 0));
        assertFalse(detail.findViewById(R.id.tvNoDataFound).isShown());
    }

    @Test
    public void roomChatAfterLeavingTheAppAndComingBack() {
        useConfig(serverConfig());
        // Sends a message first, so the room's message panel has one thread to open.
        assertTrue(HttpApi.getInstance().getService().sendDirectMessage(2002, "Hello Zawadi", 2).toBlocking().first().isSucc());
        // Room.enter only needs some activity to start from, so a bare one is built here.
        Room.enter(Robolectric.buildActivity(Activity.class).setup().get(), 2003);
        ActivityController<MobileRoomLiveActivity> roomScreen = start(nextStarted());
        try {
            MobileRoomLiveActivity room = roomScreen.get();
            tapAwayTips(room);
            // The room has finished loading once its talent name reads Baraka.
            waitFor("the talent", () -> "Baraka".equals(((TextView) room.findViewById(R.id.mobile_room_talent_name)).getText().toString()));
            tap(room.findViewById(R.id.mobile_room_direct_msg_btn));
            // The panel under "direct_msg" must list exactly the one thread.
            waitFor("the thread", () -> count(room, "direct_msg") == 1);
            tap((RecyclerView) room.getSupportFragmentManager().findFragmentByTag("direct_msg").getView().findViewById(R.id.recycler_view), 0);
            // The chat opened from the thread shows the one message sent above.
            waitFor("the chat", () -> count(room, "direct_msg_chat") == 1);
            // The user leaves the app and comes back to the room.
            roomScreen.pause().resume();
            View loading = room.getSupportFragmentManager().findFragmentByTag("direct_msg_chat").getView().findViewById(R.id.mLoadingView);
            // The chat must finish its reload after the resume before its rows are counted.
            waitFor("the reload", () -> !loading.isShown());
            // After the resume the chat still has one row, so the reload neither doubled nor
            // dropped the message.
            assertEquals(1, count(room, "direct_msg_chat"));
            pushHabariFromZawadi();
            waitFor("Zawadi's message", () -> count(room, "direct_msg_chat") == 2);
        } finally {
            // Takes the room through its full teardown even when an assertion fails partway.
            roomScreen.pause().stop().destroy();
        }
    }

    /** Zawadi's "Habari" as the push service hands it to the app. */
    private void pushHabariFromZawadi() {
        // Type "1", the sender JSON and the user_<id> topic are what make the service treat this
        // push as a direct message to me from 2002.
        Map<String, String> push = new HashMap<>();
        push.put("message", "Habari");
        push.put("type", "1");
        push.put("sender", "{\"id\":2002,\"nickname\":\"Zawadi\"}");
        push.put("topics", "[\"user_" + me.getId() + "\"]");
        Robolectric.buildService(FCMMessageService.class).create().get().onMessageReceived(new RemoteMessage(push));
    }

    /** The rows of the list of the room's fragment under that tag, or -1 while it has none. */
    private static int count(MobileRoomLiveActivity room, String tag) {
        // Checks for a missing fragment, a missing view, a missing list or a missing adapter, and
        // returns -1 in each case, so a wait keeps polling instead of failing.
        Fragment f = room.getSupportFragmentManager().findFragmentByTag(tag);
        View list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
        return list == null || ((RecyclerView) list).getAdapter() == null ? -1 : ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** The text the list draws in the row at position (bound as the list binds it). */
    @SuppressWarnings("unchecked")
    private static String rowText(RecyclerView rows, int position) {
        // Creates and binds a new holder, so the text can be read even if the list has not laid
        // out that position. The unchecked cast is there because the adapter's holder type is not
        // known here.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.dm_detail_content_tv)).getText().toString();
    }

    private static UserInfo user(int id, String nickname, String plat) {
        // Only the id, nickname and platform are set, which is what these tests pass to the chat
        // screen.
        UserInfo u = new UserInfo();
        u.setId(id);
        u.setNickname(nickname);
        u.setPlat(plat);
        return u;
    }
}
