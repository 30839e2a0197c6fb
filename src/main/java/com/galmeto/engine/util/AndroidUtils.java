package com.galmeto.engine.util;

import android.net.TrafficStats;
import android.os.Process;

/**
 * Traffic counter for the push engine's transmit size.
 */
public class AndroidUtils {

    private final int uid;

    public AndroidUtils() {
        uid = Process.myUid();
    }

    /**
     * Bytes this app has sent over the network since boot (TrafficStats for its uid), or 0 where
     * the device does not count them. Callers take the difference of two readings.
     */
    public long getTotalBytes() {
        long bytes = TrafficStats.getUidTxBytes(uid);
        if (bytes == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        return bytes;
    }
}
