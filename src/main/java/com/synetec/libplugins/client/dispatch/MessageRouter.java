package com.synetec.libplugins.client.dispatch;

import com.synetec.libplugins.client.MessageListener;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes incoming messages to the registered listeners. Listeners can also be registered once
 * for a specific type (where type = {@link Message#getType()}).
 */
public class MessageRouter {
    /**
     * A copy-on-write list lets dispatch iterate over a snapshot while listeners are added or
     * removed from other threads.
     */
    private List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    public MessageRouter() {
        initTypedQueues();
    }

    /**
     * A typed handler is called at most once, by the next message of its type, because its queue is
     * drained by polling. The map lookup never returns null, since every MessageType gets a queue at
     * construction.
     */
    public void addTypedHandler(MessageType type, MessageListener listener) {
        ConcurrentLinkedQueue<MessageListener> queue = typedQueues.get(type);
        queue.add(listener);
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(Message message) {
        for (MessageListener listener : listeners) {
            listener.onMessage(message);
        }
    }

    /**
     * Field initializers run before any constructor body, whatever their position in the class, so
     * initTypedQueues always finds this map non-null.
     */
    private Map<MessageType, ConcurrentLinkedQueue<MessageListener>> typedQueues = new HashMap<>();

    /**
     * Register a {@link MessageListener}. It will receive all incoming messages.
     */
    public void addListener(MessageListener listener) {
        // The same listener registered twice in sequence is kept once. Check and add are two
        // separate steps, not one atomic action.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Pass a message to registered listeners.
     */
    public void dispatch(Message message) {
        // TODO check message parsing. processing should work even if it fails.
        MessageType type = message.getType();
        // TELEMETRY_TCP_PORT handlers get onTelemetryPort; typed handlers of other types get
        // onMessage.
        switch (type) {
            case TELEMETRY_TCP_PORT:
                TelemetryTCPPort port = (TelemetryTCPPort) message;
                // use the special case here: onTelemetryPort, then onMessage from notifyListeners
                dispatchTelemetryPort(port);
                break;
            default:
                ConcurrentLinkedQueue<MessageListener> queue = typedQueues.get(type);
                for (MessageListener handler = queue.poll(); handler != null; handler = queue.poll()) {
                    handler.onMessage(message);
                }
                break;
        }
        // Runs after the typed handlers, so for a telemetry port message every plain listener gets
        // onTelemetryPort first and then onMessage.
        notifyListeners(message);
    }

    /**
     * Creates a new router that shares the listeners and the map of typed queues of another
     * router. The typed queues in that map are replaced by empty ones.
     */
    protected MessageRouter(MessageRouter other) {
        // Both routers share the listener list and the map object, so a listener added to either
        // is seen by both.
        this.listeners = other.listeners;
        this.typedQueues = other.typedQueues;
        // This replaces the queues inside the shared map, so handlers still pending on the other
        // router are dropped for both routers.
        initTypedQueues();
    }

    public Message parseMessage(String message) {
        return MessageSerializer.fromJson(message);
    }

    private void dispatchTelemetryPort(TelemetryTCPPort message) {
        for (MessageListener listener : listeners) {
            listener.onTelemetryPort(message);
        }
        ConcurrentLinkedQueue<MessageListener> queue = typedQueues.get(MessageType.TELEMETRY_TCP_PORT);
        // Handlers added while the queue drains are polled and called in this same loop.
        while (!queue.isEmpty()) {
            MessageListener listener = queue.poll();
            listener.onTelemetryPort(message);
        }
    }

    private void initTypedQueues() {
        for (MessageType type : Arrays.asList(MessageType.values())) {
            ConcurrentLinkedQueue<MessageListener> queue = new ConcurrentLinkedQueue<>();
            typedQueues.put(type, queue);
        }
    }
}
