/*
 * Checks MessageRouter's delivery rules and its use behind a ZeroMQ subscriber. Listeners
 * registered with addListener receive each dispatched message, while a handler from
 * addTypedHandler receives only the next message of its type and then no more. The last test
 * publishes over a real PUB socket to a TelemetrySubscriber feeding the router, and checks that a
 * message that fails to parse does not end delivery.
 */
package com.synetec.libplugins.client.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.synetec.libplugins.client.EmptyMessageListener;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

import org.junit.Test;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MessageRouterTest {

    @Test
    public void telemetryPortReplyReachesItsTypedHandlerOnceAndEachListenerOncePerCallback() {
        List<Object> typed = new ArrayList<>();
        List<Object> plain = new ArrayList<>();
        MessageRouter router = new MessageRouter();
        router.addListener(new EmptyMessageListener() {
            @Override public void onMessage(Message message) { plain.add(message); }
            // For each dispatch this listener records the port from onTelemetryPort and then the
            // message from onMessage; the expected list below shows that order, and that a parsed
            // reply equals a TelemetryTCPPort built with the same port.
            @Override public void onTelemetryPort(TelemetryTCPPort port) { plain.add(port.getPort()); }
        });
        router.addTypedHandler(MessageType.TELEMETRY_TCP_PORT, new EmptyMessageListener() {
            @Override public void onTelemetryPort(TelemetryTCPPort port) { typed.add(port.getPort()); }
        });

        router.dispatch(router.parseMessage("{\"port\":4321,\"type\":\"TELEMETRY_TCP_PORT\"}"));
        router.dispatch(router.parseMessage("{\"port\":4321,\"type\":\"TELEMETRY_TCP_PORT\"}"));

        TelemetryTCPPort reply = new TelemetryTCPPort(4321);
        // The typed handler saw only the first of the two identical replies.
        assertEquals(List.of(4321), typed);
        assertEquals(List.of(4321, reply, 4321, reply), plain);
    }

    @Test
    public void aTypedHandlerOfAnotherTypeGetsTheNextMessageOfThatTypeOnly() {
        List<Message> typed = new ArrayList<>();
        MessageRouter router = new MessageRouter();
        router.addTypedHandler(MessageType.NOT_IMPLEMENTED, new EmptyMessageListener() {
            @Override public void onMessage(Message message) { typed.add(message); }
        });

        // A message of another type neither reaches this handler nor uses it up; it fires on the
        // first NOT_IMPLEMENTED and not on the second.
        router.dispatch(new TelemetryTCPPort(4321));
        router.dispatch(new NotImplementedMessage());
        router.dispatch(new NotImplementedMessage());
        assertEquals(1, typed.size());
    }

    @Test
    public void telemetryGoesOnAfterAMessageThatFailsToParse() throws Exception {
        try (ZContext context = new ZContext()) {
            ZMQ.Socket publisher = context.createSocket(SocketType.PUB);
            int port = publisher.bindToRandomPort("tcp://*");
            BlockingQueue<Message> received = new LinkedBlockingQueue<>();
            MessageRouter router = new MessageRouter();
            router.addListener(new EmptyMessageListener() {
                @Override public void onMessage(Message message) { received.add(message); }
            });
            TelemetrySubscriber subscriber = new TelemetrySubscriber(port, router);
            String port41 = "{\"port\":41,\"type\":\"TELEMETRY_TCP_PORT\"}";
            // A SUB socket drops what is published before its subscription reaches the publisher,
            // so the test republishes every 20 ms, up to 200 times, until one message arrives.
            for (int i = 0; i < 200 && received.isEmpty(); i++) { // until the subscription is in place
                publisher.send(port41);
                Thread.sleep(20);
            }
            // Stops after 200 ms with nothing received, so anything arriving later comes from the
            // messages sent below.
            while (received.poll(200, TimeUnit.MILLISECONDS) != null) {
                // drain the ones still in flight
            }

            publisher.send("{\"type\":\"NO_SUCH_TYPE\"}");
            publisher.send(port41);
            // Only the valid message can produce a Message, so one arriving within 5 s shows the
            // subscriber kept receiving after the unknown type.
            assertNotNull(received.poll(5, TimeUnit.SECONDS));
            subscriber.stop();
        }
    }
}
