/*
 * Runs a ZeroMQ command server. A background thread binds a ROUTER socket to a random TCP port. It
 * accepts SUBSCRIBE, UNSUBSCRIBE and JSON command requests from clients, and copies each outgoing
 * message to every subscribed client. Responses, drone state and plugin messages all pass through
 * publish, which serialises them on a single-thread executor and pushes them over an in-process
 * PUSH/PULL pair to the server thread, so only that thread writes to the ROUTER socket. The task
 * factory turns each command into a CommandTask, and these tasks run one at a time on a second
 * single-thread executor. setTaskFactory must be called before start.
 */
package com.synetec.libplugins.plugin.command;

import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.ProtocolStatus;
import com.synetec.libplugins.protocol.command.BroadcastCommand;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.CommandSerializer;
import com.synetec.libplugins.protocol.message.DroneStateMessage;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.PluginMessage;
import com.synetec.libplugins.protocol.message.ResponseMessage;
import com.synetec.libplugins.protocol.message.response.NotSubscribedMessage;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

import zmq.ZError;

public class CommandServer implements PortProvider, DroneStateSink, PluginMessageSink {

    /**
     * In-process endpoint that joins the PUSH socket used by publish to the PULL socket polled by
     * the server thread. Both sockets are created from the same ZContext, which inproc requires.
     */
    private static final String inprocAddress = "inproc://csf";

    private static final Logger logger = LoggerFactory.getLogger(CommandServer.class);

    private CommandTaskFactory taskFactory;

    private ZContext context;

    private Thread serverThread;

    /**
     * PUSH end of the in-process channel. It is created, bound and written to only inside tasks on
     * reliableExecutor.
     */
    private ZMQ.Socket reliableSocket;

    private MessageDispatcher messageListener;

    /**
     * Set true by the server thread only after the TCP port is bound. Until then publish drops
     * messages and getPort returns -1.
     */
    private boolean running = false;

    private int port = -1;

    /**
     * The only thread that touches reliableSocket. Outgoing messages are serialised and sent here
     * in submission order, not on the caller's thread.
     */
    private Executor reliableExecutor = Executors.newSingleThreadExecutor();

    /**
     * Runs command tasks one after another in arrival order, so a slow command delays every
     * command queued behind it.
     */
    private Executor commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Identities of subscribed clients, wrapped in ByteBuffer so that contains and remove compare
     * byte contents rather than array references. Additions, removals and the fan-out loop lock on
     * this list.
     */
    private final List<ByteBuffer> subscribers = new ArrayList<>();

    @Override
    public int getPort() {
        return port;
    }

    private synchronized void startServer(final CommandServerListener listener) {
        // A second call while running only logs a warning; the existing context and thread are
        // kept.
        if (isRunning()) {
            logger.warn("Server already started! Ignoring.");
            return;
        }
        context = new ZContext();
        // Queued first on reliableExecutor, so any later publish task finds the PUSH socket
        // already bound.
        reliableExecutor.execute(() -> {
            reliableSocket = context.createSocket(ZMQ.PUSH);
            reliableSocket.bind(inprocAddress);
        });
        serverThread = new Thread(() -> {
            ZMQ.Socket socket = context.createSocket(ZMQ.ROUTER);
            ZMQ.Socket reliableSubscriber = context.createSocket(ZMQ.PULL);
            ZMQ.Poller poller = context.createPoller(2);
            // Poll index 0 is the client-facing ROUTER socket and index 1 the in-process PULL
            // socket, following registration order.
            poller.register(socket, ZMQ.Poller.POLLIN);
            poller.register(reliableSubscriber, ZMQ.Poller.POLLIN);
            // Picks a free port on all interfaces; getPort reports it from here on.
            port = socket.bindToRandomPort("tcp://*");
            reliableSubscriber.connect(inprocAddress);
            running = true;
            logger.warn("Running command server on port " + port);
            // Called on the server thread after binding, so a listener that reads getPort here
            // sees the real port.
            listener.onStarted();
            // The loop ends when stop interrupts this thread or when a blocking ZeroMQ call fails
            // with ZError.IOException. The context is closed after that.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    poller.poll();
                    // Client requests are checked before outgoing messages. When both are ready,
                    // the outgoing message waits for the next pass.
                    if (poller.pollin(0)) {
                        byte[] identity;
                        String request;
                        try {
                            // A ROUTER socket delivers the sender identity as the first frame; the
                            // request text is read as the following frame.
                            identity = socket.recv();
                            request = socket.recvStr();
                        } catch (ZError.IOException e) {
                            break;
                        }
                        // Hex form of the identity for tracing, left-padded with zeros to 40
                        // digits. For example, the bytes 0x01 0xFF give 37 zeros followed by 1ff.
                        String idText = String.format("%040x", new BigInteger(1, identity));
                        logger.trace("Req from id: [" + idText + "]: " + request);
                        // Any request starting with SUBSCRIBE is a subscribe, the exact text
                        // UNSUBSCRIBE is an unsubscribe, and anything else is a JSON command that
                        // only subscribed clients may send.
                        if (request.startsWith("SUBSCRIBE")) {
                            handleSubscribe(identity, request, listener);
                        } else if (request.equals("UNSUBSCRIBE")) {
                            handleUnsubscribe(identity);
                        } else {
                            if (!subscribers.contains(ByteBuffer.wrap(identity))) {
                                // A reply through ROUTER needs the identity frame first, so it
                                // reaches only the client that asked.
                                socket.sendMore(identity);
                                socket.send(MessageSerializer.toJson(new NotSubscribedMessage()));
                            } else {
                                dispatchCommand(request);
                            }
                        }
                    } else if (poller.pollin(1)) {
                        // Each outgoing message is copied to every subscriber in turn. A failed
                        // send to one subscriber is logged, and the loop moves on to the next.
                        byte[] reply = reliableSubscriber.recv();
                        if (reply != null) {
                            synchronized (subscribers)
                            {
                                for (ByteBuffer id : subscribers) {
                                    try {
                                        socket.sendMore(id.array());
                                        socket.send(reply);                             /* send copy to client */
                                    } catch (ZMQException e) {
                                        logger.warn("Message could not be sent to: [{}]!", id);
                                    }
                                }
                            }
                        }
                    }
                } catch (ZError.IOException e) {
                    logger.warn(e.toString());
                    poller.unregister(socket);
                    poller.unregister(reliableSubscriber);
                    break;
                }
            }
            try {
                context.close();
            } catch (ZError.IOException e) { /* ignored */ }
        });
        serverThread.start();
    }

    public synchronized void start(final CommandServerListener listener) {
        // Tasks are built by the factory, so starting without one throws CommandServerException.
        if (taskFactory == null) {
            throw new CommandServerException("setProcessCommandTaskFactory() must be called before start()!");
        }
        startServer(listener);
    }

    public synchronized void stop() {
        // Cleared at once so publish stops queueing; the server thread exits once it notices the
        // interrupt.
        running = false;
        if (serverThread != null) {
            serverThread.interrupt();
        }
    }

    public void setMessageListener(MessageDispatcher listener) {
        messageListener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    private void publish(Message message) {
        // Messages published before the server thread is up, or after stop, are dropped. LOG
        // messages are dropped without a warning.
        if (!isRunning()) {
            if (message.getType() != MessageType.LOG) {
                logger.warn("Server not started. Ignoring: " + message.getType());
            }
            return;
        }
        // The optional listener sees every message on the caller's thread before the send is
        // queued.
        if (messageListener != null) {
            messageListener.dispatch(message);
        }
        // LOG messages are printed to standard output instead of the logger, and their send
        // failures are not logged.
        reliableExecutor.execute(() -> {
            String messageString = MessageSerializer.toJson(message);
            if (message.getType() != MessageType.LOG) {
                logger.debug("Reliable channel message: {}", messageString);
            } else {
                System.out.println("Reliable channel message: " + messageString);
            }
            try {
                reliableSocket.send(messageString.getBytes(ZMQ.CHARSET), 0);
            } catch (Exception ex) {
                if (message.getType() != MessageType.LOG) {
                    logger.error(ex.toString());
                }
            }
        });
    }

    private void dispatchCommand(String request) {
        // Returns null for text it cannot parse; such a request is logged and dropped.
        final Command command = CommandSerializer.fromJson(request);
        if (command == null) {
            logger.warn("Dropping unknown request {}", request);
            return;
        }
        if (messageListener != null) {
            messageListener.dispatch(command);
        }
        // The task runs later on commandExecutor, off the server thread, so polling continues
        // while it executes.
        CommandTask task = taskFactory.createTask(command);
        commandExecutor.execute(task);
    }

    /**
     * Accepts a client whose request, once "SUBSCRIBE " is removed, is an integer no greater than
     * the protocol version code. With version code 5, "SUBSCRIBE 3" is accepted and "SUBSCRIBE 7"
     * triggers onRejected. A bare "SUBSCRIBE" fails parsing and is ignored. An identity that is
     * already subscribed is ignored, so repeated requests queue no extra broadcast. Each
     * acceptance queues a BroadcastCommand task.
     */
    private void handleSubscribe(byte[] identity, String request, CommandServerListener listener) {
        // Check ID
        if (!subscribers.contains(ByteBuffer.wrap(identity))) {
            // Check version code
            int pluginVersionCode;
            try {
                pluginVersionCode = Integer.parseInt(request.replace("SUBSCRIBE ", ""));
            } catch (NumberFormatException e) {
                logger.warn("Ignoring subscribe request without a valid version code: {}", request);
                return;
            }
            logger.debug("Client #" + subscribers.size() + " is subscribing with version code " + pluginVersionCode + " (plugin " +
                    "version is " + ProtocolStatus.INSTANCE.getPROTOCOL_VERSION_CODE() + ")");
            if (pluginVersionCode <= ProtocolStatus.INSTANCE.getPROTOCOL_VERSION_CODE()) {
                //accept plugin connection
                synchronized (subscribers)
                {
                    subscribers.add(ByteBuffer.wrap(identity));
                }
                Command command = new BroadcastCommand();
                CommandTask task = taskFactory.createTask(command);
                commandExecutor.execute(task);
            } else {
                listener.onRejected();
            }
        }
    }

    /**
     * Removing an identity that is not subscribed leaves the list unchanged.
     */
    private void handleUnsubscribe(byte[] identity) {
        synchronized (subscribers)
        {
            subscribers.remove(ByteBuffer.wrap(identity));
        }
    }

    @Override
    public void publishResponse(ResponseMessage message) {
        publish(message);
    }

    @Override
    public void send(DroneStateMessage message) {
        publish(message);
    }

    @Override
    public void publishPluginMessage(PluginMessage message) {
        publish(message);
    }

    /**
     * Must be called before start.
     */
    public void setTaskFactory(CommandTaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }
}
