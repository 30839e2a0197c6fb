package com.renvonor.common;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * Process-wide event bus on RxJava 1. Events posted here reach every current subscriber of their
 * class (FCMMessageService posts RxDirectMessage to the open chat screens). Subscriptions are kept
 * per owner so the owner can drop all of them in one call when it goes away.
 */
public class RxBus {

    private static volatile RxBus instance;

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    private final Map<Object, CompositeSubscription> subscriptions = new HashMap<>();

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * Sends event to the current subscribers; nothing is kept for later subscribers.
     */
    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * Events of the given class (or a subclass) posted from now on.
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    /**
     * Keeps subscription under key (usually the activity or fragment) until unsubscribe(key).
     */
    public synchronized void addSubscription(Object key, Subscription subscription) {
        CompositeSubscription composite = subscriptions.get(key);
        if (composite == null) {
            composite = new CompositeSubscription();
            subscriptions.put(key, composite);
        }
        composite.add(subscription);
    }

    /**
     * Unsubscribes and forgets everything registered under key. Unknown keys are ignored.
     */
    public synchronized void unsubscribe(Object key) {
        CompositeSubscription composite = subscriptions.remove(key);
        if (composite != null) {
            composite.unsubscribe();
        }
    }
}
