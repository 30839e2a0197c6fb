/*
 * Stand-in for com.badoo.mobile.util.WeakHandler (the "android-weak-handler" library, not served
 * by any registry). Written from the app's calls only.
 *
 * A Handler wrapper whose message queue holds the posted runnables and the Handler.Callback only
 * weakly. This WeakHandler object keeps them strongly, so they live as long as the owner (an
 * activity or service field) keeps the WeakHandler; once the owner is gone, pending work is
 * dropped instead of keeping the owner in memory.
 */
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

public class WeakHandler {

    // Strong references to the callback and to the runnables still pending; the queue itself
    // only holds WeakRunnable entries that reach them weakly.
    private final Handler.Callback callback;
    private final Map<WeakRunnable, Runnable> pending = new IdentityHashMap<>();
    private final ExecHandler handler;

    public WeakHandler() {
        this(Looper.myLooper(), null);
    }

    public WeakHandler(Handler.Callback callback) {
        this(Looper.myLooper(), callback);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        if (looper == null) {
            throw new RuntimeException("Can't create handler inside thread that has not called Looper.prepare()");
        }
        this.callback = callback;
        this.handler = new ExecHandler(looper, callback == null ? null : new WeakReference<>(callback));
    }

    public final boolean post(Runnable r) {
        return handler.post(wrap(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrap(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        synchronized (pending) {
            Iterator<Map.Entry<WeakRunnable, Runnable>> it = pending.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<WeakRunnable, Runnable> e = it.next();
                if (e.getValue() == r) {
                    handler.removeCallbacks(e.getKey());
                    it.remove();
                }
            }
        }
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    private WeakRunnable wrap(Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        WeakRunnable w = new WeakRunnable(this, r);
        synchronized (pending) {
            pending.put(w, r);
        }
        return w;
    }

    private boolean take(WeakRunnable w) {
        synchronized (pending) {
            return pending.remove(w) != null;
        }
    }

    /** Queued in place of the app's runnable; reaches it and this WeakHandler only weakly. */
    private static final class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> owner;
        private final WeakReference<Runnable> runnable;

        WeakRunnable(WeakHandler owner, Runnable runnable) {
            this.owner = new WeakReference<>(owner);
            this.runnable = new WeakReference<>(runnable);
        }

        @Override
        public void run() {
            WeakHandler h = owner.get();
            Runnable r = runnable.get();
            if (h == null || r == null || !h.take(this)) {
                return;
            }
            r.run();
        }
    }

    private static final class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> callback;

        ExecHandler(Looper looper, WeakReference<Handler.Callback> callback) {
            super(looper);
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            Handler.Callback cb = callback.get();
            if (cb != null) {
                cb.handleMessage(msg);
            }
        }
    }
}
