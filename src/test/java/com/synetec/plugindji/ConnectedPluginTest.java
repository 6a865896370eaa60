/*
 * Base class for tests that drive the plugin service through a PluginClient bound to it. Before
 * each test, the service controller comes from HostLauncher and the client's messages are pushed
 * into a blocking queue. The test then waits for a CONNECTED connection state. After each test the
 * client stops and then the service is destroyed, the reverse of setup. Subclasses send commands
 * and wait for replies with await, which takes messages from the queue in order and keeps each one
 * it took in seen for the failure text.
 */
package com.synetec.plugindji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.os.Looper;

import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;

import host.HostLauncher;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * PluginDJIService bound by the project's PluginClient as a host binds it, the drone being the DJI stand-in: each test
 * starts with the drone connected.
 */
public abstract class ConnectedPluginTest {

    /**
     * Each await call gets its own 30 s window.
     */
    protected static final long TIMEOUT_MS = 30_000;

    /**
     * Filled by the client's observer; await empties it in arrival order.
     */
    protected final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    /**
     * Every message that await has taken in this test, matching or not; it is used only in the
     * failure text.
     */
    protected final List<Message> seen = new ArrayList<>();
    protected ServiceController<? extends Service> service;
    protected PluginClient client;

    @Before
    public void bindAndConnect() throws Exception {
        service = HostLauncher.provideService(HostLauncher.djiPlugin());
        client = new PluginClient(RuntimeEnvironment.getApplication(), HostLauncher.djiPlugin(), "drone");
        client.observeMessages().subscribe(messages::add);
        client.start();
        // Messages that come before CONNECTED are consumed here, so a test's first await starts
        // after the connection.
        await(ConnectionStateMessage.class, m -> m.getConnectionState().getState() == ConnectionState.State.CONNECTED);
    }

    @After
    public void unbind() {
        client.stop();
        service.destroy();
    }

    protected PluginDJIService plugin() {
        return (PluginDJIService) service.get();
    }

    protected void send(Command command) throws Exception {
        client.sendCommand(command);
    }

    /** The next message of the type that meets the condition; the main looper runs meanwhile. */
    protected <T extends Message> T await(Class<T> type, Predicate<T> condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            // The main looper is idled on each pass so that callbacks posted there can run while
            // the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            Message message = messages.poll(20, TimeUnit.MILLISECONDS);
            if (message != null) {
                // Messages that do not match are still removed from the queue, so a later await
                // cannot see them.
                seen.add(message);
            }
            // A null poll result fails isInstance, so an empty poll simply loops again.
            if (type.isInstance(message) && condition.test(type.cast(message))) {
                return type.cast(message);
            }
        }
        // The error lists every message taken so far in this test.
        throw new AssertionError("no " + type.getSimpleName() + " in time; came: " + seen);
    }

    protected <T extends Message> T await(Class<T> type) throws InterruptedException {
        return await(type, m -> true);
    }

    protected FlyingStateType awaitFlyingState(FlyingStateType... states) throws InterruptedException {
        List<FlyingStateType> wanted = List.of(states);
        // Returns the first flying state among the wanted ones, skipping other flying states and
        // other message types.
        return await(FlyingStateMessage.class, m -> wanted.contains(m.getFlyingStateType())).getFlyingStateType();
    }
}
