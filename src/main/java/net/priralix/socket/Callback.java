package net.priralix.socket;

import android.os.SystemClock;

/**
 * A command waiting for its reply, kept by CometClient under the command's sequence.
 */
public class Callback {

    final RespRecevier<?> recevier;

    private final long createTime;

    public Callback(RespRecevier<?> recevier) {
        this.recevier = recevier;
        this.createTime = SystemClock.uptimeMillis();
    }

    /**
     * True once more than timeout ms have passed since the command was queued.
     */
    public boolean isTimeout(long timeout) {
        return SystemClock.uptimeMillis() - createTime > timeout;
    }
}
