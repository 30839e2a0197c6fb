package net.priralix.socket.message;

import java.util.HashMap;
import java.util.Map;

/**
 * Second-level route of MessageBuilder: the value of the key name picks the class in map.
 */
public class Pair {

    final String name;

    final Map<String, Class<?>> map = new HashMap<String, Class<?>>();

    public Pair(String name) {
        this.name = name;
    }

    public void addKeyMap(String key, Class<?> classObj) {
        map.put(key, classObj);
    }
}
