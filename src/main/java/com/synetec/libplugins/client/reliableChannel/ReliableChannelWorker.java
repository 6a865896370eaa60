package com.synetec.libplugins.client.reliableChannel;

import com.synetec.libplugins.client.dispatch.MessageRouter;
import com.synetec.libplugins.protocol.ProtocolStatus;

import java.io.UnsupportedEncodingException;
import java.nio.channels.ClosedSelectorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

/**
 * Receives commands from a client via an inproc ZMQ socket and sends them to the
 * server. It also handles the replies from the server.
 * <p>
 * The worker runs its own thread.
 */
public class ReliableChannelWorker {

    public static final String INPROC_NAME = "ReliableCR";
    private static final Logger LOG = LoggerFactory.getLogger(ReliableChannelWorker.class);
    private MessageRouter router;
    private String address;
    private Thread thread;
    private volatile boolean running = false;
    private ZContext context;

    ReliableChannelWorker(MessageRouter router, ZContext context, String address) {
        this.router = router;
        this.context = context;
        this.address = address;
    }

    /**
     * Start the worker as a thread. The thread connects the commandSocket and destroys the
     * {@link org.zeromq.ZContext} when it ends.
     */
    public synchronized void start() {
        if (running){
            return;
        }

        thread = new Thread(() -> {
            // Both sockets are created inside the worker thread and used only by it.
            ZMQ.Socket commandSocket = context.createSocket(ZMQ.DEALER);
            commandSocket.connect(address);

            ZMQ.Socket pullSocket = context.createSocket(ZMQ.PULL);
            pullSocket.connect("inproc://" + INPROC_NAME);

            // Registration order fixes the indexes: 0 is commandSocket and 1 is pullSocket. They
            // must match the pollin calls below.
            ZMQ.Poller poller = context.createPoller(2);
            poller.register(commandSocket, ZMQ.Poller.POLLIN);
            poller.register(pullSocket, ZMQ.Poller.POLLIN);

            ProtocolStatus protocolStatus = ProtocolStatus.INSTANCE;
            // The first frame to the server is always SUBSCRIBE followed by the protocol version
            // code.
            String firstSubscribeMessage = "SUBSCRIBE " + ProtocolStatus.getPROTOCOL_VERSION_CODE();
            LOG.debug("Sending: " + firstSubscribeMessage);
            commandSocket.send(firstSubscribeMessage.getBytes(ZMQ.CHARSET), 0);

            boolean isUnsubscribeMessage = false;

            // The running flag is not read here. The loop ends on interrupt, on a forwarded
            // UNSUBSCRIBE, or on a receive error from the server socket.
            while (!Thread.interrupted() && !isUnsubscribeMessage){
                try {
                    poller.poll();
                    if (poller.pollin(0)) {
                        try {
                            String msg = commandSocket.recvStr();
                            LOG.trace("Received message: " + msg);
                            try {
                                router.dispatch(router.parseMessage(msg));
                            } catch (RuntimeException ex) {
                                // A reply that fails to parse, or a listener that throws, must not
                                // end the channel.
                                LOG.error("Dropping reply " + msg, ex);
                            }
                        } catch (ZMQException ex) {
                            ex.printStackTrace();
                            break;
                        } catch (ClosedSelectorException ex) {
                            LOG.error(ex.toString());
                            break;
                        }
                    } else if (poller.pollin(1)) {
                        byte[] message = pullSocket.recv();
                        try {
                            String strMessage = new String(message, "UTF-8");
                            // This is a prefix match. The message is forwarded below in every
                            // case, so the server receives UNSUBSCRIBE before the loop ends.
                            if (strMessage.indexOf("UNSUBSCRIBE") == 0) {
                                isUnsubscribeMessage = true;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        commandSocket.send(message, 0);
                    }
                } catch (ZMQException ex){
                    LOG.error(ex.toString());
                }
            }
            try {
                commandSocket.close();
                // This context also owns the client's push socket, so destroying it affects that
                // socket as well.
                context.destroy();
            } catch (ZMQException ex){
                LOG.error(ex.toString());
            }
        });
        thread.start();
        // Set after start. Together with synchronized, this makes a second start() a no-op.
        running = true;
    }

    /**
     * Only marks the worker as stopped. The thread ends once it has forwarded the
     * unsubscribe message.
     */
    public synchronized void stop() {
        if (!running) {
            return;
        }

        running = false;

    }
}
