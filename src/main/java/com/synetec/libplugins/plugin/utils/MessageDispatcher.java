/*
 * Delivers messages to subscribed listeners. subscribe, unsubscribe and dispatch all run on one
 * dispatch thread, so the HashMap is touched only there, and a subscribe called before a dispatch
 * takes effect before that dispatch runs. Each listener gets its own single-thread executor, so it
 * receives messages in dispatch order, and a slow listener does not hold up the others.
 */
package com.synetec.libplugins.plugin.utils;

import com.synetec.libplugins.protocol.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MessageDispatcher {

    private List<MessageListener> subscribers
            = new CopyOnWriteArrayList<MessageListener>();

    private Map<MessageListener, Executor> executors = new HashMap<MessageListener, Executor>();
    private Executor dispatchExecutor;

    public MessageDispatcher() {
        this.dispatchExecutor = Executors.newSingleThreadExecutor();
    }

    public void dispatch(Message message) {
        dispatchExecutor.execute(() -> {
            for (MessageListener subscriber : subscribers) {
                // Deliveries already handed to a listener's executor still run after that listener
                // unsubscribes.
                executors.get(subscriber).execute(() -> subscriber.onMessage(message));
            }
        });
    }

    public void subscribe(MessageListener listener) {
        dispatchExecutor.execute(() -> {
            subscribers.add(listener);
            executors.put(listener, Executors.newSingleThreadExecutor());
        });
    }

    public void unsubscribe(MessageListener listener) {
        dispatchExecutor.execute(() -> {
            subscribers.remove(listener);
            executors.remove(listener);
        });
    }
}
