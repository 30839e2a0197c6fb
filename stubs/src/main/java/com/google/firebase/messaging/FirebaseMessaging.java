/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging topics).
 * The served firebase-messaging clashes with play-services 8.4.0, so the push host is stood in
 * for. Written from the app's calls only.
 *
 * Keeps, in memory, the topics this app instance is subscribed to, as the host would for the
 * current instance ID. getSubscribedTopics() lets a host-like caller (a test) read them.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    // Topic names the host accepts.
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        String name = checkTopic(topic);
        synchronized (topics) {
            topics.add(name);
        }
    }

    public void unsubscribeFromTopic(String topic) {
        String name = checkTopic(topic);
        synchronized (topics) {
            topics.remove(name);
        }
    }

    /** The topics currently subscribed, in subscription order. */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
        }
    }

    /** Called when the instance ID is deleted: its subscriptions go with it. */
    public void clearSubscriptions() {
        synchronized (topics) {
            topics.clear();
        }
    }

    private static String checkTopic(String topic) {
        String name = topic;
        if (name != null && name.startsWith("/topics/")) {
            name = name.substring("/topics/".length());
        }
        if (name == null || !TOPIC.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        return name;
    }
}
