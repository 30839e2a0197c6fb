/*
 * Stand-in for com.pili.pldroid.player.AVOptions (options of the PLDroidPlayer video SDK, which is
 * shipped outside any registry). Written from the app's calls only: a plain map of named integer
 * options that PLVideoView reads.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    private final Map<String, Integer> integers = new HashMap<>();

    public AVOptions() {
    }

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }

    /** The value set for key, or def if none was set. Read by PLVideoView. */
    public int getInteger(String key, int def) {
        Integer value = integers.get(key);
        return value == null ? def : value;
    }
}
