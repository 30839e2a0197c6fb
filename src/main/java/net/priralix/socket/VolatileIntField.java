package net.priralix.socket;

import android.os.SystemClock;

/**
 * An int that falls back to its initial value once period ms have passed since the window
 * began (the first add after a reset). CometClient counts connect attempts with it.
 */
class VolatileIntField {

    private final int initial;

    private final long period;

    private int value;

    private long windowStart = -1L;

    public VolatileIntField(int initial, long period) {
        this.initial = initial;
        this.period = period;
        this.value = initial;
    }

    public synchronized void addValue(int delta) {
        expire();
        if (windowStart < 0) {
            windowStart = SystemClock.uptimeMillis();
        }
        value += delta;
    }

    public synchronized int getValue() {
        expire();
        return value;
    }

    private void expire() {
        if (windowStart >= 0 && SystemClock.uptimeMillis() - windowStart > period) {
            value = initial;
            windowStart = -1L;
        }
    }
}
