/*
 * Tests how FCMMessageService handles incoming pushes for a freshly signed-up user with the
 * server's config. A direct message is posted on RxBus for open screens and shown as a
 * notification keyed by the sender's id, whose tap opens that sender's chat. A talent push shows a
 * notification that opens the talent's room, unless follow notifications are off or the user is
 * streaming. Each test signs up anew before it runs, so the "user_<id>" topic in the payloads
 * addresses that account.
 */
package com.renvonor.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renvonor.common.fcm.FCMMessageService;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.RxDirectMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.DirectMessageDetailActivity;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.util.SPUtil;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class PushTest extends FlowTest {

    private UserInfo me;
    private NotificationManager notifications;

    @Before
    public void signedInWithConfig() {
        me = signUp();
        useConfig(serverConfig());
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers the message to a new service instance, as the messaging host does. */
    private static void deliver(Map<String, String> data) {
        // Each delivery builds and creates a new service instance, so onCreate runs before the
        // message arrives.
        Robolectric.buildService(FCMMessageService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Direct-message payload: type "1", the sender as JSON with id 2002, and the current user's
     * topic.
     */
    private Map<String, String> directMessage(String text) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New message");
        data.put("message", text);
        data.put("type", "1");
        data.put("sender", "{\"id\":2002,\"nickname\":\"Zawadi\",\"headimg\":\"seed/head_2002.png\",\"plat\":\"android\"}");
        data.put("topics", "[\"user_" + me.getId() + "\"]");
        return data;
    }

    @Test
    public void directMessageReachesOpenScreensAndNotifies() {
        final List<RxDirectMessage> got = new ArrayList<>();
        // Subscribing before delivery catches the post, and unsubscribing right after keeps this
        // subscriber from outliving the test.
        Subscription s = RxBus.getInstance().toObservable(RxDirectMessage.class).subscribe(m -> got.add(m));
        deliver(directMessage("Karibu!"));
        s.unsubscribe();
        // The list is checked without waiting, so the bus post happens within the delivery call
        // itself.
        assertEquals(1, got.size());
        assertEquals("Karibu!", got.get(0).getMessage());
        assertEquals(Integer.valueOf(2002), got.get(0).getSender().getId());

        // The notification comes later, hence the wait, and its id is the sender's id, 2002.
        waitFor("the message notification", () -> shadowOf(notifications).getNotification(2002) != null);
        Notification n = shadowOf(notifications).getNotification(2002);
        assertEquals("Zawadi", shadowOf(n).getContentTitle().toString());
        assertEquals("Karibu!", shadowOf(n).getContentText().toString());
        // getSavedIntent reads the intent inside the PendingIntent without firing it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DirectMessageDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Integer.valueOf(2002), ((UserInfo) open.getSerializableExtra("intent_extra_userinfo")).getId());
    }

    @Test
    public void tappingTheSecondSendersNotificationOpensTheirChat() throws Exception {
        deliver(directMessage("Karibu!"));
        waitFor("the first sender's notification", () -> shadowOf(notifications).getNotification(2002) != null);
        Map<String, String> second = directMessage("Habari?");
        // A second sender, id 2003, gets its own notification id, so the first notification is
        // kept.
        second.put("sender", "{\"id\":2003,\"nickname\":\"Baraka\",\"headimg\":\"seed/head_2003.png\",\"plat\":\"android\"}");
        deliver(second);
        waitFor("the second sender's notification", () -> shadowOf(notifications).getNotification(2003) != null);

        shadowOf(notifications).getNotification(2003).contentIntent.send(); // the user taps it
        // The check is that the second notification's intent carries the second sender and not the
        // first sender's extras.
        Intent open = nextStarted();
        assertEquals(DirectMessageDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Integer.valueOf(2003), ((UserInfo) open.getSerializableExtra("intent_extra_userinfo")).getId());
    }

    @Test
    public void talentPushOpensTheRoomUnlessStreamingOrSwitchedOff() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Amani is live");
        data.put("message", "Come and watch");
        data.put("talentId", "2001");
        data.put("topics", "[\"talent_2001\"]");

        // With both switches off, the talent push shows nothing.
        SPUtil.saveFollowNotification(app(), false);
        SPUtil.saveSystemNotification(app(), false);
        deliver(data);
        assertEquals(0, shadowOf(notifications).size());

        // Only the follow switch is turned back on, and that alone lets talent pushes show once
        // streaming is off.
        SPUtil.saveFollowNotification(app(), true);
        // Being inside a stream suppresses the notification even with follow on.
        SPUtil.saveIsInsideStreaming(app(), true);
        deliver(data);
        assertEquals(0, shadowOf(notifications).size());

        SPUtil.saveIsInsideStreaming(app(), false);
        deliver(data);
        // Talent notifications use id 0, not a sender id.
        Notification n = shadowOf(notifications).getNotification(0);
        assertEquals("Amani is live", shadowOf(n).getContentTitle().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MobileRoomLiveActivity.class.getName(), open.getComponent().getClassName());
        // The room extra carries the talent id 2001 as the room's id.
        assertEquals(Integer.valueOf(2001), ((RoomInfo) open.getSerializableExtra("intent_extra_roominfo")).getId());
    }

    @Test
    public void oneServiceJudgesEachMessageOnItsOwn() {
        // One instance takes a direct message and then a live push that has no type or sender, so
        // the second must be judged without anything left over from the first.
        FCMMessageService service = Robolectric.buildService(FCMMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage(directMessage("First")));
        waitFor("the message notification", () -> shadowOf(notifications).getNotification(2002) != null);
        Map<String, String> live = new HashMap<>();
        live.put("message", "Amani is live");
        live.put("talentId", "2001");
        live.put("topics", "[\"talent_2001\"]");
        service.onMessageReceived(new RemoteMessage(live));
        Notification n = shadowOf(notifications).getNotification(0);
        assertNotNull("the live push is not taken for a direct message", n);
        // The payload has no title, so the notification falls back to "LiveBaze".
        assertEquals("LiveBaze", shadowOf(n).getContentTitle().toString());
        assertEquals(MobileRoomLiveActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void directMessageWhileStreamingIsPassedOnButNotShown() {
        SPUtil.saveIsInsideStreaming(app(), true);
        final List<RxDirectMessage> got = new ArrayList<>();
        Subscription s = RxBus.getInstance().toObservable(RxDirectMessage.class).subscribe(m -> got.add(m));
        deliver(directMessage("Later"));
        s.unsubscribe();
        assertEquals(1, got.size());
        // settle gives the notification path a second of looper time, so the empty count below is
        // not just a matter of timing.
        settle();
        assertEquals(0, shadowOf(notifications).size());
    }
}
