package com.synetec.libplugins.client.reliableChannel;

import com.synetec.libplugins.client.IllegalChannelStateException;
import com.synetec.libplugins.client.MessageListener;
import com.synetec.libplugins.client.dispatch.MessageRouter;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.CommandSerializer;

import java.nio.channels.ClosedSelectorException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

/**
 * Reliable command channel. It uses an inproc ZMQ_PUSH socket to hand commands and
 * notifications to the {@link ReliableChannelWorker}, which it also starts up to catch
 * responses.
 * <p>
 * The client might also need handlers for a certain response type.
 * This can be registered here via {@link #sendCommandWithHandler(Command, MessageListener, MessageType)}.
 */
public class ReliableChannelClient {
    private String address;
    private ZMQ.Socket pushSocket;

    private ExecutorService executor;
    private ReliableChannelWorker worker;
    private static final Logger LOG = LoggerFactory.getLogger(ReliableChannelClient.class);
    private MessageRouter router;


    private ChannelState state =  ChannelState.INIT;

    public ReliableChannelClient(String address, MessageRouter router) {
        // A single-thread executor runs all use of pushSocket on one thread, in submission order.
        // A command queued right after start therefore finds the socket already bound. What is
        // queued after stop() is dropped.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardPolicy());
        this.address = address;
        this.router = router;
    }

    /**
     * Unless this method is called, the client does not start and accepts no command.
     */
    public synchronized void start() {
        LOG.debug("Starting for address: " + address);
        executor.execute(() -> {
            ZContext ctx = new ZContext();
            pushSocket = ctx.createSocket(ZMQ.PUSH);
            // The push side is bound before the worker is created and started, so the worker's
            // inproc connect finds an existing endpoint.
            pushSocket.bind("inproc://" + ReliableChannelWorker.INPROC_NAME);

            // start the worker on the executor thread
            worker = new ReliableChannelWorker(router, ctx, address);
            worker.start();
        });
        // The state changes at once, before the start task has run. Commands sent now are queued
        // behind that task.
        state = ChannelState.RUNNING;
    }

    public synchronized void stop() {
        // The worker forwards UNSUBSCRIBE to the server and then leaves its loop. It closes its
        // own socket and the context.
        executor.execute(() -> {

            String unsubscribeMessage = "UNSUBSCRIBE";
            LOG.debug("Sending: " + unsubscribeMessage);

            try{
                pushSocket.send(unsubscribeMessage.getBytes(ZMQ.CHARSET), 0);

                // TODO all this setup should be given to the worker and he does the close
                worker.stop();

            } catch (ZMQException | ClosedSelectorException ex){
                LOG.warn("Error stopping push socket", ex);
            }
        });
        // The executor's thread ends once the stop task has run.
        executor.shutdown();
        // Like start, the state is set before the queued task runs. Later commands are rejected
        // even while the stop task is still pending.
        state = ChannelState.STOPPED;
    }

    /**
     * In INIT a command is logged and dropped. In STOPPED it throws. Only RUNNING queues the
     * command.
     */
    public synchronized void sendCommand(Command command) throws IllegalChannelStateException {
        if (state != ChannelState.RUNNING) {
            if(state ==  ChannelState.STOPPED){
                LOG.error("Trying to send command on dead channel: " + command.getType());
                throw new IllegalChannelStateException("Channel is stopped.");
            } else {
                LOG.warn("Not started. Ignoring: " + command.getType());
            }
            return;
        }

        executor.execute(() -> {
            String msg = CommandSerializer.toJson(command);
            LOG.debug("Sending command: " + msg);
            pushSocket.send(msg.getBytes(ZMQ.CHARSET), 0);
        });
    }

    /**
     * The handler is registered before the command goes out, so the reply cannot arrive first. It
     * stays registered even when sendCommand drops the command or throws.
     */
    public void sendCommandWithHandler(Command command, MessageListener handler, MessageType type) throws IllegalChannelStateException {
        router.addTypedHandler(type, handler);
        sendCommand(command);
    }

    private enum ChannelState {
        INIT,
        RUNNING,
        STOPPED

    }
}
