/*
 * Runs a WebSocket messaging client on its own thread. The constructor builds the URL, and run()
 * connects, then loops draining sendQueue, expiring unanswered commands and sending heartbeats
 * until close is set. The public send methods only build a message and enqueue it. A command
 * message carries a RespRecevier, which is parked in cmdMap under a sequence number and resolved
 * when onMessage sees the Response with that number. The public hooks onConnected, onDisconnected
 * and onMessage authenticate, reconnect and route incoming messages to receivers registered per
 * type or under "*", always by posting to the Handler created in the constructor.
 */
package net.priralix.socket;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.priralix.socket.bean.UserInfo;
import net.priralix.socket.bean.UserListInfo;
import net.priralix.socket.message.Auth;
import net.priralix.socket.message.AuthResp;
import net.priralix.socket.message.Broadcast;
import net.priralix.socket.message.BroadcastResp;
import net.priralix.socket.message.Close;
import net.priralix.socket.message.CommandMessage;
import net.priralix.socket.message.DiceDisplayMessage;
import net.priralix.socket.message.DiceGameCommandMessage;
import net.priralix.socket.message.DiceGameRespMessage;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.FetchLiveUrl;
import net.priralix.socket.message.FetchLiveUrlResp;
import net.priralix.socket.message.FollowCommandMessage;
import net.priralix.socket.message.FollowDisplayMessage;
import net.priralix.socket.message.FollowRespMessage;
import net.priralix.socket.message.Forbidden;
import net.priralix.socket.message.ForbiddenResp;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.Heartbeat;
import net.priralix.socket.message.Internal;
import net.priralix.socket.message.LikeMessage;
import net.priralix.socket.message.Message;
import net.priralix.socket.message.MessageBuilder;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.QueryGift;
import net.priralix.socket.message.QueryGiftResp;
import net.priralix.socket.message.QueryUser;
import net.priralix.socket.message.QueryUserResp;
import net.priralix.socket.message.Response;
import net.priralix.socket.message.RoomManagerDisplayMessage;
import net.priralix.socket.message.RoomManagerMessage;
import net.priralix.socket.message.RoomManagerRespMessage;
import net.priralix.socket.message.SuperFansPublish;
import net.priralix.socket.message.Text;
import net.priralix.socket.message.UserPublish;
import net.priralix.socket.message.Video;

public class CometClient extends Thread {
    private static final String TAG = CometClient.class.getSimpleName();

    /**
     * Keys for typeMap; NOTICE receives the connection, kick, gag, error and send-failure notices
     * built in this class, and VIDEO receives the Video objects built from Internal messages.
     */
    public static final String NOTICE = "notice";
    public static final String VIDEO = "video";
    public static final String ENTER = "enter";
    public static final String GIFT = "gift";
    /**
     * Receives UserPublish messages after their user and manager lists have been merged with the
     * cached ones.
     */
    public static final String USER_LIST = "userPub";
    public static final String FANS_LIST = "fansPub";
    public static final String TEXT = "text";


    /**
     * Sent to the server only inside the Auth message built by onConnected.
     */
    private double latitude = 0.00;
    private double longitude = 0.00;

    /**
     * Set by close(), connect() on failure, and the kick/auth-failure paths; once true the run
     * loop exits, receivers can no longer be registered and onMessage ignores everything.
     */
    private volatile boolean close;

    /**
     * Shared by commands and Auth messages, so each outgoing sequence number is unique for the
     * life of this client, including across reconnects.
     */
    private final AtomicInteger seq = new AtomicInteger(0);

    /**
     * Pending commands keyed by the sequence number assigned in run(); an entry leaves either when
     * onMessage gets the matching Response or when the timeout scan expires it.
     */
    private final ConcurrentHashMap<Integer, Callback> cmdMap = new ConcurrentHashMap<Integer, Callback>();

    /**
     * One receiver per type key; registering the same type again replaces the earlier receiver.
     */
    private final ConcurrentHashMap<String, MessageReceiver<?>> typeMap = new ConcurrentHashMap<String, MessageReceiver<?>>();

    /**
     * Catch-all receiver registered under "*"; for most incoming categories it is used only when
     * no typed receiver exists.
     */
    private volatile MessageReceiver<?> allType;

    /**
     * Replaced on every connect(), so callers must read it fresh rather than keep a reference.
     */
    private volatile WebSocketClient client;

    /**
     * True only after a successful AuthResp, not when the socket opens; while false, the run loop
     * drops queued messages and reports them through sendFailed.
     */
    private volatile boolean connected;

    /**
     * Bounded to 1000 entries; inQueue uses add, which throws IllegalStateException instead of
     * blocking when the queue is full.
     */
    private final ArrayBlockingQueue<Message> sendQueue = new ArrayBlockingQueue<Message>(1000);

    private final VolatileIntField connectAttempts = new VolatileIntField(0, 10000L);

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this client; that thread must have a Looper, and every receiver callback runs
     * there.
     */
    private final Handler handler;

    /**
     * Remembered only by the non-deprecated startBroadcast overloads so a successful
     * re-authentication can resend the start request; stopBroadcast clears it.
     */
    private RespRecevier<BroadcastResp> broadcastReceiver;

    /**
     * Tracks whether broadcasting is believed active; a BroadcastResp sets it from whether the
     * code is "000000".
     */
    private final AtomicBoolean broadcast = new AtomicBoolean(false);

    /**
     * Last non-null lists seen in a UserPublish, used to fill in whichever list a later
     * UserPublish leaves out.
     */
    private volatile ArrayList<UserInfo> users = new ArrayList<UserInfo>(0);

    private volatile ArrayList<UserInfo> managers = new ArrayList<UserInfo>(0);

    private final String authCode;

    private final int portalType;

    /**
     * Volatile because an AuthResp redirect may replace it from the thread that delivers messages.
     */
    private volatile String url;

    private final Integer talentId;

    /**
     * May change after construction: connect() turns a negative id into 0, and a successful
     * AuthResp replaces 0 with the id the server returns.
     */
    private volatile Integer userId;

    public CometClient(String host, Integer talentId, Integer userId,
                       String authCode, int portalType, double latitude, double longitude) {
        super();
        if (host.indexOf(':') != -1) {
            this.url = "ws://" + host + "/websocket";
        } else {
            this.url = "ws://" + host + ":13999/websocket";
        }
        this.talentId = talentId;
        this.userId = userId;
        this.authCode = authCode;
        this.portalType = portalType;
        // Must run here rather than in run(), so the Handler binds to the caller's Looper and not
        // to this socket thread, which has none.
        this.handler = new Handler();
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        connectionStatus(Notice.TYPE_CONNECTION_TRY);
        // If the first connect fails or is refused, the loop is skipped and execution falls
        // straight through to the cleanup below.
        if (connect()) {
            long timeMark = SystemClock.uptimeMillis();
            long heartMark = SystemClock.uptimeMillis();
            while (!close) {
                try {
                    // The 30-second poll timeout is what lets the timeout and heartbeat checks
                    // below run even when nothing is being sent.
                    Message msg = sendQueue.poll(30L, TimeUnit.SECONDS);
                    if (msg != null) {
                        if (connected) {
                            // The callback is detached and stored in cmdMap before sending, so a
                            // response that arrives quickly always finds its entry.
                            if (msg instanceof CommandMessage) {
                                CommandMessage cmd = (CommandMessage) msg;
                                Callback callback = cmd.getCallback();
                                cmd.setCallback(null);
                                cmd.setSequence(seq.incrementAndGet());
                                cmdMap.put(cmd.getSequence(), callback);
                                client.sendMessage(cmd);
                            } else {
                                client.sendMessage(msg);
                            }
                            Log.i(TAG, "------------->>> Send Message:"
                                    + MessageBuilder.generateMessageString(msg));
                        } else {
                            // Messages polled while disconnected or before authentication are not
                            // requeued; the sender learns of the loss only through a
                            // TYPE_SEND_FAILED notice.
                            Log.e(TAG, "The connection is not connected. This message will be dropped.");
                            sendFailed(msg);
                        }
                    }

                    final long now = SystemClock.uptimeMillis();

                    // Expired commands are scanned for at most once every 10 seconds. Keys are
                    // collected first and removed afterwards; if remove returns null, the response
                    // won that race and nothing is reported. An expired receiver gets a null
                    // Response, which Runner turns into fail().
                    if ((now - timeMark) > 10000L) {
                        timeMark = now;
                        ArrayList<Integer> list = new ArrayList<Integer>(16);
                        for (Iterator<Entry<Integer, Callback>> ite = cmdMap.entrySet().iterator(); ite.hasNext();) {
                            Entry<Integer, Callback> entry = ite.next();
                            if (entry.getValue().isTimeout(15000L)) {
                                list.add(entry.getKey());
                            }
                        }
                        if (list.size() > 0) {
                            for (Integer key : list) {
                                Callback expired = cmdMap.remove(key);
                                if (expired != null && expired.recevier != null) {
                                    // The cast to Response<?> selects the Runner constructor that
                                    // takes a RespRecevier.
                                    handler.post(new Runner(expired.recevier, (Response<?>) null));
                                }
                            }
                        }
                    }

                    // Heartbeats go out directly through the client, not through the queue.
                    // Because checks only happen after a poll returns, a heartbeat is sent between
                    // 300 and about 330 seconds after the previous one when the queue is idle.
                    if ((now - heartMark) > 300000L) {
                        heartMark = now;
                        if (connected) {
                            Heartbeat heart = new Heartbeat();
                            heart.setMode("u");
                            heart.setFromUser(userId);
                            heart.setToUser(talentId);
                            client.sendMessage(heart);
                            Log.i(TAG, "------------->>> Send Heart:"
                                    + MessageBuilder.generateMessageString(heart));
                        }
                    }
                } catch (InterruptedException e) {
                    // close() interrupts this thread to wake the poll; the interrupt flag is
                    // cleared so the next poll does not throw again, and the loop then sees close
                    // and exits.
                    Log.e(TAG, "Thread is interrupted.");
                    Thread.interrupted();
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }

        // Cleanup drops all pending callbacks and receivers, so no callback fires after the thread
        // ends, including fail() for commands that were still waiting.
        if (client != null) {
            client.close();
        }
        cmdMap.clear();
        typeMap.clear();
        allType = null;
        broadcastReceiver = null;

        Log.i(TAG, "Socket closed.");
    }

    /**
     * Returns true once a new WebSocketClient has been created and its run() has returned without
     * throwing; it returns false when closed, when the attempt limit is passed, or on any
     * exception. Each failure path also sets close and sends a TYPE_CONNECTION_CLOSE notice.
     */
    public boolean connect() {
        boolean result = false;
        if (!close) {
            try {
                Log.i(TAG, "Try to connect to server.");
                if (client != null) {
                    client.close();
                }
                // The fourth call pushes the count above 3 and shuts the client down; whether the
                // count ever resets depends on VolatileIntField.
                connectAttempts.addValue(1);
                if (connectAttempts.getValue() > 3) {
                    Log.i(TAG, "Reconnect over 3 times, will close socket." + Thread.currentThread().getName());
                    close = true;
                    closeNotify(Notice.TYPE_CONNECTION_CLOSE, "Failed to connect to the server.");
                    close();
                } else {
                    // A negative id is sent as 0; a 0 id is later replaced by the id the server
                    // returns on successful auth.
                    if (userId < 0) {
                        userId = 0;
                    }
                    URI uri = new URI(url);
                    client = new WebSocketClient(this, uri);
                    client.run();
                    result = true;
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                close = true;
                closeNotify(Notice.TYPE_CONNECTION_CLOSE, "Failed to connect to the server.");
            }
        }
        return result;
    }

    /**
     * Only sets flags and interrupts the loop thread; the socket itself is closed by run() once
     * its loop ends.
     */
    public void close() {
        close = true;
        connected = false;
        this.interrupt();
    }

    /**
     * Ignored after close; the type "*" registers the catch-all receiver.
     */
    public void registerReceiver(String type, MessageReceiver<?> receiver) {
        if (!close) {
            if ("*".equals(type)) {
                allType = receiver;
            } else {
                typeMap.put(type, receiver);
            }
        }
    }

    /**
     * Registers the same receiver for every listed type, applying the same "*" rule and post-close
     * guard as the single-type overload.
     */
    public void registerReceiver(MessageReceiver<?> receiver, String... types) {
        if (!close) {
            for (String type : types) {
                if ("*".equals(type)) {
                    allType = receiver;
                } else {
                    typeMap.put(type, receiver);
                }
            }
        }
    }

    /**
     * Mode "u" addresses one user; mode "m" is used for messages addressed to a room or to
     * everyone.
     */
    public void sendUnicastText(Integer from, Integer to, String content) {
        Text txt = buildMessage(new Text(), from, to, "u");
        txt.setContent(content);
        inQueue(txt);
    }

    public void sendMulticatText(Integer from, Integer to, String content) {
        // A null recipient becomes -1, the same value diceGame uses as its recipient.
        to = to == null ? -1 : to;
        Text txt = buildMessage(new Text(), from, to, "m");
        txt.setContent(content);
        inQueue(txt);
    }

    public void sendGift(Integer from, Integer to, Integer code, Integer num) {
        Gift gift = buildMessage(new Gift(), from, to, "m");
        gift.setCode(code);
        gift.setNum(num);
        inQueue(gift);
    }

    public void like(Integer from, Integer to) {
        LikeMessage likeMessage = buildMessage(new LikeMessage(), from, to, "m");
        inQueue(likeMessage);
    }

    /**
     * Command messages such as this one are sent with a receiver, which gets the response, or
     * fail() after about 15 seconds without one.
     */
    public void follow(Integer from, Integer to, boolean isFollow, RespRecevier<FollowRespMessage<String>> receiver) {
        FollowCommandMessage followCommandMessage = buildMessage(new FollowCommandMessage(), from, to, "u");
        followCommandMessage.setFollow(isFollow);
        inQueue(followCommandMessage, receiver);
    }

    public void roomManager(Integer from, Integer to, int operateType, RespRecevier<RoomManagerRespMessage<String>> receiver) {
        RoomManagerMessage roomManagerMessage = buildMessage(new RoomManagerMessage(), from, to, "u");
        roomManagerMessage.setOperateType(operateType);
        inQueue(roomManagerMessage, receiver);
    }

    /**
     * Always sent in mode "m" to recipient -1; only the sender and outcome vary.
     */
    public void diceGame(Integer from, String outcome, RespRecevier<DiceGameRespMessage<String>> receiver) {
        DiceGameCommandMessage diceGameCommandMessage = buildMessage(new DiceGameCommandMessage(), from, -1, "m");
        diceGameCommandMessage.setOutcome(outcome);
        inQueue(diceGameCommandMessage, receiver);
    }

    /**
     * Sent from the current userId to talentId. start must not be null, because it is unboxed and
     * widened to long.
     */
    public void queryUserList(Integer start, Integer offset, RespRecevier<QueryUserResp> receiver) {
        QueryUser query = buildMessage(new QueryUser(), userId, talentId, "u");
        query.setOperType("1");
        query.setStart(start.longValue());
        query.setOffset(offset);
        inQueue(query, receiver);
    }

    public void queryGiftList(Integer start, Integer offset, RespRecevier<QueryGiftResp> receiver) {
        QueryGift query = buildMessage(new QueryGift(), userId, talentId, "u");
        query.setStart(start.longValue());
        query.setOffset(offset);
        inQueue(query, receiver);
    }

    /**
     * period is passed through unchanged and may be null, as the three-argument overload does.
     */
    public void forbiddenUser(Integer type, Integer targetId, Integer period, RespRecevier<ForbiddenResp> receiver) {
        Forbidden forbidden = buildMessage(new Forbidden(), userId, targetId, "u");
        forbidden.setOperType(type);
        forbidden.setPeriod(period);
        inQueue(forbidden, receiver);
    }

    public void forbiddenUser(Integer type, Integer targetId, RespRecevier<ForbiddenResp> receiver) {
        forbiddenUser(type, targetId, null, receiver);
    }

    /**
     * Both sender and recipient are the current user.
     */
    public void fetchLiveUrl(RespRecevier<FetchLiveUrlResp> receiver) {
        FetchLiveUrl fetch = buildMessage(new FetchLiveUrl(), userId, userId, "u");
        inQueue(fetch, receiver);
    }

    /**
     * Marks broadcasting active immediately, without waiting for a server response, and leaves
     * broadcastReceiver unset, so it is not resent after re-authentication.
     */
    @Deprecated
    public void startBroadcast() {
        Internal internal = buildMessage(new Internal(), userId, userId, "u");
        internal.setType(Internal.TYPE_ACTOR_START_SHOW);
        inQueue(internal);
        broadcast.set(true);
    }

    /**
     * Keeping the receiver lets a later successful AuthResp call this method again, restarting the
     * broadcast after a reconnect.
     */
    public void startBroadcast(RespRecevier<BroadcastResp> receiver) {
        Broadcast broadcast = buildMessage(new Broadcast(), userId, userId, "u");
        broadcast.setType(1);
        broadcastReceiver = receiver;
        inQueue(broadcast, receiver);
    }

    @Deprecated
    public void startBroadcast(String screen) {
        Internal internal = buildMessage(new Internal(), userId, userId, "u");
        internal.setType(Internal.TYPE_ACTOR_START_SHOW);
        internal.setContent(screen);
        inQueue(internal);
        broadcast.set(true);
    }

    @Deprecated
    public void startBroadcast(String screen, String title) {
        Internal internal = buildMessage(new Internal(), userId, userId, "u");
        internal.setType(Internal.TYPE_ACTOR_START_SHOW);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", title);
        map.put("screen", screen);
        internal.setContent(map);
        inQueue(internal);
        broadcast.set(true);
    }

    /**
     * Also keeps the receiver, but a broadcast restarted after re-authentication goes through the
     * one-argument overload, without this screen and title.
     */
    public void startBroadcast(int screen, String title, RespRecevier<BroadcastResp> receiver) {
        Broadcast broadcast = buildMessage(new Broadcast(), userId, userId, "u");
        broadcast.setType(1);
        broadcast.setScreen(screen);
        broadcast.setTitle(title);
        broadcastReceiver = receiver;
        inQueue(broadcast, receiver);
    }

    @Deprecated
    public void stopBroadcast() {
        Internal internal = buildMessage(new Internal(), userId, userId, "u");
        internal.setType(Internal.TYPE_ACTOR_STOP_SHOW);
        inQueue(internal);
        broadcast.set(false);
    }

    /**
     * Clearing broadcastReceiver before enqueueing stops any later re-authentication from
     * restarting the broadcast.
     */
    public void stopBroadcast(RespRecevier<BroadcastResp> receiver) {
        Broadcast broadcast = buildMessage(new Broadcast(), userId, userId, "u");
        broadcast.setType(2);
        broadcastReceiver = null;
        inQueue(broadcast, receiver);
        this.broadcast.set(false);
    }

    /**
     * Only "m" and "u" are accepted; a null mode throws NullPointerException from equals. The same
     * instance is returned so callers keep its concrete type.
     */
    private <T extends Message> T buildMessage(T msg, Integer from, Integer to, String mode) {
        if (!mode.equals("m") && !mode.equals("u")) {
            throw new IllegalArgumentException("Unknown mode: " + mode);
        }
        msg.setMode(mode);
        msg.setToUser(to);
        msg.setFromUser(from);
        return msg;
    }

    /**
     * Sends Auth directly through the client instead of the queue, because the run loop drops
     * queued messages until an AuthResp sets connected.
     */
    public void onConnected() {
        Log.i(TAG, "The connection is establish success, and the Auth message will be sending immediately.");
        Auth auth = new Auth();
        auth.setFromUser(userId);
        auth.setToUser(talentId);
        auth.setRandomKey(authCode);
        auth.setClient(portalType);
        auth.setMode("u");
        auth.setLatitude(latitude);
        auth.setLongitude(longitude);
        sendAuth(auth);
    }

    private void sendAuth(Auth message) {
        // Auth takes a sequence number but is not registered in cmdMap; its reply is handled by
        // the AuthResp branch of onMessage.
        message.setSequence(seq.incrementAndGet());
        client.sendMessage(message);
    }

    /**
     * Every disconnect triggers a reconnect attempt, and each counts toward the limit in
     * connect(). When already closing, connect() returns at once without reporting an attempt.
     */
    public void onDisconnected() {
        connected = false;
        Log.i(TAG, "The connection to server is disconnected.");
        if (!close) {
            connectionStatus(Notice.TYPE_CONNECTION_TRY);
        }
        connect();
    }

    /**
     * Command messages must go through the overload that attaches a callback; sending one here
     * would leave the run loop with no receiver to store.
     */
    private void inQueue(Message message) {
        if (message instanceof CommandMessage) {
            throw new IllegalArgumentException("CommandMessage");
        }
        sendQueue.add(message);
    }

    /**
     * Raw RespRecevier so that each public method can pass its own typed receiver.
     */
    private void inQueue(CommandMessage cmd, RespRecevier receiver) {
        cmd.setCallback(new Callback(receiver));
        sendQueue.add(cmd);
    }

    public void onMessage(Message msg) {
        Log.i(TAG, "Receive message : " + msg);
        if (!close) {
            // Display messages go to both the typed receiver and the catch-all receiver. Every
            // other category goes to the typed receiver, or to the catch-all only when no typed
            // receiver exists.
            if (msg instanceof Text || msg instanceof Gift || msg instanceof Enter || msg instanceof LikeMessage
                    || msg instanceof FollowDisplayMessage || msg instanceof DiceDisplayMessage || msg instanceof RoomManagerDisplayMessage) {
                MessageReceiver<?> receiver = typeMap.get(msg.getMsgType());
                if (receiver != null) {
                    handler.post(new Runner(receiver, msg));
                }
                if (allType != null) {
                    handler.post(new Runner(allType, msg));
                }
            } else if (msg instanceof UserPublish) {
                UserPublish userPublish = (UserPublish) msg;
                UserListInfo userList = userPublish.getContent();
                // A null list in the update means "unchanged": it is filled from the cache, while
                // a non-null list replaces the cache, so receivers always see both lists.
                if (userList != null) {
                    if (userList.getUsers() != null) {
                        users = userList.getUsers();
                    } else {
                        userList.setUsers(users);
                    }
                    if (userList.getManagers() != null) {
                        managers = userList.getManagers();
                    } else {
                        userList.setManagers(managers);
                    }
                    MessageReceiver<?> receiver = typeMap.get(USER_LIST);
                    if (receiver != null || allType != null) {
                        if (receiver != null) {
                            handler.post(new Runner(receiver, userPublish));
                        } else if (allType != null) {
                            handler.post(new Runner(allType, userPublish));
                        }
                    }
                }
            } else if (msg instanceof SuperFansPublish) {
                SuperFansPublish fansPublish = (SuperFansPublish) msg;
                if (fansPublish.getContent() != null) {
                    MessageReceiver<?> receiver = typeMap.get(FANS_LIST);
                    if (receiver != null || allType != null) {
                        if (receiver != null) {
                            handler.post(new Runner(receiver, fansPublish));
                        } else if (allType != null) {
                            handler.post(new Runner(allType, fansPublish));
                        }
                    }
                }
            } else if (msg instanceof Internal) {
                // Each case builds what it delivers from the Internal message's record and content
                // fields; only the case producing a kick notice with EVENT_CLOSE also closes this
                // client, whether or not a receiver exists.
                Internal internal = (Internal) msg;
                switch (internal.getType()) {
                case 9:
                    MessageReceiver<?> receiver = typeMap.get(NOTICE);
                    if (receiver != null || allType != null) {
                        Notice notice = new Notice(internal);
                        notice.setEventType(Notice.EVENT_CLOSE);
                        notice.setType(Notice.TYPE_KICK);
                        notice.setDesc(internal.getContent());
                        if (receiver != null) {
                            handler.post(new Runner(receiver, notice));
                        } else if (allType != null) {
                            handler.post(new Runner(allType, notice));
                        }
                    }
                    close();
                    break;
                case 10: {
                    receiver = typeMap.get(NOTICE);
                    if (receiver != null || allType != null) {
                        Notice notice = new Notice(internal);
                        notice.setEventType(Notice.EVENT_CLOSE);
                        notice.setType(Notice.TYPE_GO_LIVE_FAILED);
                        // The record is cast to String here and in the next two cases; a record of
                        // another type throws ClassCastException, which escapes onMessage.
                        notice.setCode((String) internal.getRecord());
                        notice.setDesc(internal.getContent());
                        if (receiver != null) {
                            handler.post(new Runner(receiver, notice));
                        } else if (allType != null) {
                            handler.post(new Runner(allType, notice));
                        }
                    }
                }
                    break;
                case 11:
                    receiver = typeMap.get(NOTICE);
                    if (receiver != null || allType != null) {
                        Notice notice = new Notice(internal);
                        notice.setEventType(Notice.EVENT_CLOSE);
                        notice.setType(Notice.TYPE_FROZEN);
                        notice.setCode((String) internal.getRecord());
                        notice.setDesc(internal.getContent());
                        if (receiver != null) {
                            handler.post(new Runner(receiver, notice));
                        } else if (allType != null) {
                            handler.post(new Runner(allType, notice));
                        }
                    }
                    break;
                case 12:
                    receiver = typeMap.get(NOTICE);
                    if (receiver != null || allType != null) {
                        Notice notice = new Notice(internal);
                        notice.setEventType(Notice.EVENT_POPUP);
                        notice.setType(Notice.TYPE_ERROR_MSG);
                        notice.setCode((String) internal.getRecord());
                        notice.setDesc(internal.getContent());
                        if (receiver != null) {
                            handler.post(new Runner(receiver, notice));
                        } else if (allType != null) {
                            handler.post(new Runner(allType, notice));
                        }
                    }
                    break;
                // Mode "m" produces a message-style notice for everyone, and the addressed user
                // also gets a popup. Any other mode produces a single popup whose record defaults
                // to 0 when missing.
                case 1:
                    receiver = typeMap.get(NOTICE);
                    if (receiver != null || allType != null) {
                        LinkedList<Notice> list = new LinkedList<Notice>();
                        if ("m".equals(internal.getMode())) {
                            Notice notice = new Notice(internal);
                            notice.setEventType(Notice.EVENT_MESSAGE);
                            notice.setType(Notice.TYPE_GAG);
                            notice.setRecord((Integer) internal.getRecord());
                            list.add(notice);
                            // The addressed user gets an extra notice carrying the description
                            if (userId.equals(internal.getToUser())) {
                                Notice notice1 = new Notice(internal);
                                notice1.setEventType(Notice.EVENT_POPUP);
                                notice1.setType(Notice.TYPE_GAG);
                                notice1.setRecord((Integer) internal.getRecord());
                                notice1.setDesc(internal.getContent());
                                list.add(notice1);
                            }
                        } else {
                            Notice notice = new Notice(internal);
                            notice.setEventType(Notice.EVENT_POPUP);
                            notice.setType(Notice.TYPE_GAG);
                            if (internal.getRecord() != null) {
                                notice.setRecord((Integer) internal.getRecord());
                            } else {
                                notice.setRecord(0);
                            }
                            notice.setDesc(internal.getContent());
                            list.add(notice);
                        }
                        for (Notice n : list) {
                            if (receiver != null) {
                                handler.post(new Runner(receiver, n));
                            } else if (allType != null) {
                                handler.post(new Runner(allType, n));
                            }
                        }
                    }
                    break;
                // Everyone gets a message-style kick notice, and the addressed user also gets an
                // EVENT_CLOSE one, but unlike the close case above this branch does not call
                // close().
                case 2:
                    receiver = typeMap.get(NOTICE);
                    if (receiver != null || allType != null) {
                        LinkedList<Notice> list = new LinkedList<Notice>();
                        Notice notice = new Notice(internal);
                        notice.setEventType(Notice.EVENT_MESSAGE);
                        notice.setType(Notice.TYPE_KICK);
                        notice.setRecord((Integer) internal.getRecord());
                        list.add(notice);
                        if (userId.equals(internal.getToUser())) {
                            Notice notice1 = new Notice(internal);
                            notice1.setEventType(Notice.EVENT_CLOSE);
                            notice1.setType(Notice.TYPE_KICK);
                            notice1.setRecord((Integer) internal.getRecord());
                            notice1.setDesc(internal.getContent());
                            list.add(notice1);
                        }
                        for (Notice n : list) {
                            if (receiver != null) {
                                handler.post(new Runner(receiver, n));
                            } else if (allType != null) {
                                handler.post(new Runner(allType, n));
                            }
                        }
                    }
                    break;
                // The record is used as the stream URL here; the case below builds a Video with no
                // URL.
                case 7:
                    receiver = typeMap.get(VIDEO);
                    if (receiver != null || allType != null) {
                        Video video = new Video();
                        video.setLive(true);
                        video.setUrl((String) internal.getRecord());
                        if (receiver != null) {
                            handler.post(new Runner(receiver, video));
                        } else if (allType != null) {
                            handler.post(new Runner(allType, video));
                        }
                    }
                    break;
                case 8:
                    receiver = typeMap.get(VIDEO);
                    if (receiver != null || allType != null) {
                        Video video = new Video();
                        video.setLive(false);
                        if (receiver != null) {
                            handler.post(new Runner(receiver, video));
                        } else if (allType != null) {
                            handler.post(new Runner(allType, video));
                        }
                    }
                    break;
                default:
                    break;
                }
            } else if (msg instanceof AuthResp) {
                AuthResp resp = (AuthResp) msg;
                final String code = resp.getCode();
                // "000000" is treated as success, "900009" as a redirect carrying the new URL in
                // its result, and any other code as failure. When the id was 0, result must parse
                // as an integer.
                if ("000000".equals(code)) {
                    if (userId.equals(0)) {
                        userId = Integer.parseInt(resp.getResult());
                    }
                    connected = true;
                    Log.i(TAG, "Connected to server success.");
                    connectionStatus(Notice.TYPE_CONNECTION_SUCCESS);
                    // After a reconnect, the broadcast is restarted only if it was marked active
                    // and a receiver from a non-deprecated startBroadcast is still kept.
                    if (broadcast.get() && broadcastReceiver != null) {
                        startBroadcast(broadcastReceiver);
                    }
                } else if ("900009".equals(code)) {
                    String newUrl = resp.getResult();
                    if (newUrl == null) {
                        Log.e(TAG, "The redirect url is not exist, and then will close the connection and return.");
                        close();
                    } else {
                        url = newUrl;
                        // Reconnecting to the new URL counts as another attempt toward the limit
                        // in connect().
                        connect();
                    }
                } else {
                    connected = false;
                    Log.e(TAG, "The auth action is failed.");
                    MessageReceiver<?> receiver = typeMap.get(NOTICE);
                    if (receiver != null || allType != null) {
                        Notice notice = new Notice();
                        notice.setFromUser(resp.getFromUser());
                        notice.setToUser(resp.getToUser());
                        notice.setMode(resp.getMode());
                        notice.setEventType(Notice.EVENT_CLOSE);
                        notice.setType(Notice.TYPE_KICK);
                        notice.setCode(resp.getCode());
                        notice.setDesc(resp.getDesc());
                        if (receiver != null) {
                            handler.post(new Runner(receiver, notice));
                        } else if (allType != null) {
                            handler.post(new Runner(allType, notice));
                        }
                    }
                    close();
                }
            } else if (msg instanceof Response) {
                Response<?> resp = (Response<?>) msg;
                // The entry is removed, not just read, so a late duplicate response for the same
                // sequence is dropped with a warning.
                Callback callback = cmdMap.remove(resp.getSequence());
                if (callback == null) {
                    Log.w(TAG, "The sequence num is not exist, the Response will be dropped.");
                } else {
                    Log.i(TAG, "Call the callback method for seq: " + resp.getSequence());
                    handler.post(new Runner(callback.recevier, resp));
                    if (resp instanceof BroadcastResp) {
                        // Any BroadcastResp updates the flag, including the reply to
                        // stopBroadcast; a non-success reply leaves it false.
                        broadcast.set(resp.getCode().equals("000000"));
                    }
                }
            } else if (msg instanceof Close) {
                closeNotify(Notice.TYPE_KICK, "Lost connection to server.");
                close();
            } else {
                Log.w(TAG, "Receiving Unneeded message, and it will be dropped.");
            }
        }
    }

    /**
     * Notices without a source message; like the other helpers, it prefers the typed NOTICE
     * receiver and uses the catch-all only as a fallback.
     */
    private void closeNotify(int type, String desc) {
        MessageReceiver<?> receiver = typeMap.get(NOTICE);
        if (receiver != null || allType != null) {
            Notice notice = new Notice();
            notice.setEventType(Notice.EVENT_CLOSE);
            notice.setType(type);
            notice.setDesc(desc);
            if (receiver != null) {
                handler.post(new Runner(receiver, notice));
            } else if (allType != null) {
                handler.post(new Runner(allType, notice));
            }
        }
    }

    /**
     * The dropped message travels in the notice's attach field, so a receiver can resend it once
     * connected.
     */
    protected void sendFailed(Message msg) {
        MessageReceiver<?> receiver = typeMap.get(NOTICE);
        if (receiver != null || allType != null) {
            Notice notice = new Notice();
            notice.setEventType(Notice.EVENT_POPUP);
            notice.setType(Notice.TYPE_SEND_FAILED);
            notice.setDesc("Sending message failed.");
            notice.setAttach(msg);
            if (receiver != null) {
                handler.post(new Runner(receiver, notice));
            } else if (allType != null) {
                handler.post(new Runner(allType, notice));
            }
        }
    }

    /**
     * Reports connection progress, for example TYPE_CONNECTION_TRY before each connect and
     * TYPE_CONNECTION_SUCCESS after a successful auth.
     */
    protected void connectionStatus(int type) {
        MessageReceiver<?> receiver = typeMap.get(NOTICE);
        if (receiver != null || allType != null) {
            Notice notice = new Notice();
            notice.setEventType(Notice.EVENT_CONNECTION);
            notice.setType(type);
            if (receiver != null) {
                handler.post(new Runner(receiver, notice));
            } else if (allType != null) {
                handler.post(new Runner(allType, notice));
            }
        }
    }

    /**
     * Wraps one delivery so it can be posted to the Handler; the raw-typed constructors let any
     * receiver be paired with any message.
     */
    private static class Runner implements Runnable {
        private Message msg;

        private MessageReceiver<Message> receiver;

        @SuppressWarnings("unchecked")
        public Runner(@SuppressWarnings("rawtypes") MessageReceiver receiver, Message msg) {
            this.msg = msg;
            this.receiver = receiver;
        }

        @SuppressWarnings("unchecked")
        public Runner(@SuppressWarnings("rawtypes") RespRecevier receiver, Response resp) {
            this.msg = resp;
            this.receiver = receiver;
        }

        @Override
        public void run() {
            // A null message only reaches a RespRecevier from the timeout scan and is turned into
            // fail(); any other receiver gets the message passed unchanged to receive().
            if (receiver instanceof RespRecevier) {
                if (msg == null) {
                    ((RespRecevier<?>) receiver).fail();
                } else {
                    receiver.receive(msg);
                }
            } else {
                receiver.receive(msg);
            }
        }
    }

    /**
     * May differ from the constructor argument after a negative id is reset to 0 or a 0 id is
     * replaced by the server-assigned one.
     */
    public Integer getUserId() {
        return userId;
    }
}
