package net.priralix.socket;

import android.util.Log;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.priralix.socket.message.Message;
import net.priralix.socket.message.MessageBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One WebSocket connection of a CometClient. run() opens it and returns once it is open (or has
 * failed); frames are JSON text in both directions. The owner hears onConnected when the socket
 * opens, onMessage for every frame MessageBuilder can parse, and onDisconnected once when the
 * socket fails or the server closes it - but not after close() was called here.
 */
class WebSocketClient extends WebSocketListener {
    private static final String TAG = WebSocketClient.class.getSimpleName();

    /* How long run() waits for the handshake before giving up on this connection. */
    private static final long OPEN_TIMEOUT = 15000L;

    /* No read timeout: a quiet room sends nothing between the 5-minute heartbeats. */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(0L, TimeUnit.MILLISECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .build();

    private final CometClient owner;

    private final URI uri;

    private final CountDownLatch openLatch = new CountDownLatch(1);

    private final AtomicBoolean opened = new AtomicBoolean(false);

    /* Set once the owner has been told, or no longer wants to be told, that this socket is gone. */
    private final AtomicBoolean down = new AtomicBoolean(false);

    private volatile WebSocket webSocket;

    public WebSocketClient(CometClient owner, URI uri) {
        this.owner = owner;
        this.uri = uri;
    }

    /**
     * Connects and blocks until the socket is open. If it cannot be opened, the owner is told
     * through onDisconnected (which reconnects while its retry budget lasts) before this returns.
     */
    public void run() {
        Request request = new Request.Builder().url(uri.toString()).build();
        webSocket = HTTP.newWebSocket(request, this);
        boolean ok;
        try {
            ok = openLatch.await(OPEN_TIMEOUT, TimeUnit.MILLISECONDS) && opened.get();
        } catch (InterruptedException e) {
            // The owner is closing: drop this attempt quietly and keep the interrupt for it.
            Log.i(TAG, "Interrupted while connecting to " + uri);
            close();
            Thread.currentThread().interrupt();
            return;
        }
        if (!ok) {
            Log.e(TAG, "Failed to open " + uri);
            webSocket.cancel();
            if (down.compareAndSet(false, true)) {
                owner.onDisconnected();
            }
        }
    }

    /**
     * Writes msg as one JSON text frame.
     */
    public void sendMessage(Message msg) {
        WebSocket ws = webSocket;
        boolean sent = false;
        try {
            String text = MessageBuilder.generateMessageString(msg);
            sent = ws != null && opened.get() && !down.get() && ws.send(text);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        if (!sent) {
            Log.e(TAG, "The message could not be sent.");
            owner.sendFailed(msg);
        }
    }

    /**
     * Closes the socket without telling the owner.
     */
    public void close() {
        down.set(true);
        openLatch.countDown();
        WebSocket ws = webSocket;
        if (ws != null && !ws.close(1000, null)) {
            ws.cancel();
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        this.webSocket = webSocket;
        if (down.get()) {
            webSocket.close(1000, null);
            return;
        }
        opened.set(true);
        openLatch.countDown();
        Log.i(TAG, "Connected to " + uri);
        owner.onConnected();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (down.get()) {
            return;
        }
        Log.i(TAG, "<<<------------- Receive Message:" + text);
        Message msg = MessageBuilder.createMessage(text);
        if (msg == null) {
            Log.w(TAG, "Unknown message dropped: " + text);
            return;
        }
        try {
            owner.onMessage(msg);
        } catch (Exception e) {
            // A bad frame must not tear down the connection's reader.
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        onMessage(webSocket, bytes.utf8());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answer the server's close frame so the socket finishes closing.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.i(TAG, "Closed: " + code + " " + reason);
        lost();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e(TAG, "Failure on " + uri + ": " + t);
        if (!opened.get()) {
            // run() is still waiting and reports the failure itself.
            openLatch.countDown();
            return;
        }
        lost();
    }

    private void lost() {
        if (down.compareAndSet(false, true)) {
            owner.onDisconnected();
        }
    }
}
