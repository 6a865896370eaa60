package com.synetec.libplugins.client.dispatch;

import com.synetec.libplugins.protocol.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

import zmq.ZError;

/**
 * Subscribes to the telemetry channel, parses the received messages and hands them
 * off to the {@link MessageRouter}.
 */
public class TelemetrySubscriber {
    private static final Logger log = LoggerFactory.getLogger(TelemetrySubscriber.class);

    private MessageRouter router;
    private Thread thread;

    public TelemetrySubscriber(int port, MessageRouter router) {
        this.router = router;
        startSubscription(port);
    }

    /**
     * The subscription is done under the empty topic "". It means, we will receive all message types
     * and the router takes care of the handling on a higher level.
     */
    private void startSubscription(int port) {
        // The context is created on the caller's thread but destroyed by the subscriber thread
        // once its loop ends.
        ZContext context = new ZContext();
        final ZMQ.Socket socket = context.createSocket(ZMQ.SUB);

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Connect and subscribe happen on the subscriber thread, so the socket is only
                // ever used by that one thread.
                socket.connect("tcp://localhost:" + port);

                // empty topic here
                socket.subscribe(ZMQ.SUBSCRIPTION_ALL);

                // Thread.interrupted() also clears the interrupt flag.
                while (!Thread.interrupted()) {
                    try {
                        // Blocks until a message arrives. An interrupt makes it throw
                        // ZError.IOException, and that ends the loop.
                        String message = socket.recvStr();
                        // Parsing and dispatch run on this thread, so listeners are called from
                        // it.
                        handleMessage(message);
                        continue;
                    }
                    catch (ZError.IOException | ZMQException e) {
                        // interruption by thread.interrupted() is ok and will lead
                        // to this exception (jeromq 0.6: ZMQException EINTR)
                    }
                    break;
                }
                try {
                    context.destroy();
                } catch (ZError.IOException | ZMQException e) {
                    // ignore
                }
            }
        });
        thread.start();
    }

    public void stop() {
        // TODO make it a volatile variable. also stop the socket as well.
        if (thread != null) {
            // Returns without waiting for the thread to finish or for the context to be destroyed.
            thread.interrupt();
        }
    }

    /**
     * The message handling goes through the {@link MessageRouter}.
     * @param message A string containing a JSON message.
     */
    private void handleMessage(String message) {
        // A message that fails to parse, or a listener that throws, must not end the subscription.
        try {
            Message defaultMessage = router.parseMessage(message);
            router.dispatch(defaultMessage);
        } catch (RuntimeException e) {
            log.error("Dropping telemetry message " + message, e);
        }
    }

}
