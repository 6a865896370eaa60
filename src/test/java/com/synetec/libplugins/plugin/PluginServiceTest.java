/*
 * Starts a minimal PluginService under Robolectric and talks to it over real ZeroMQ sockets:
 * DEALER sockets with fixed identities to its command executor, and a SUB socket to its message
 * sender. bindService registers a launcher activity, binds the service and waits for both servers
 * to report running. Each test then sends SUBSCRIBE and JSON commands and reads replies with
 * receive and next, or drives the DroneStateHolder and watches telemetry, the foreground
 * notification and take-off checklist messages. One ZContext owns every test socket and is closed
 * before the service is destroyed.
 */
package com.synetec.libplugins.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Surface;

import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.datastructs.takeoffItem.TakeOffItemState;
import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.libplugins.plugin.command.chain.CommandSet;
import com.synetec.libplugins.plugin.command.chain.DefaultCommandSet;
import com.synetec.libplugins.plugin.takeoffitem.TakeOffItemGenerator;
import com.synetec.libplugins.plugin.takeoffitem.TakeOffItemPublisher;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.ProtocolStatus;
import com.synetec.libplugins.protocol.command.BeginTakeoffItemListCommand;
import com.synetec.libplugins.protocol.command.CommandSerializer;
import com.synetec.libplugins.protocol.command.TakePictureCommand;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;
import com.synetec.libplugins.protocol.message.response.NotSubscribedMessage;
import com.synetec.libplugins.protocol.message.response.TakeOffItemMessage;
import com.synetec.libplugins.protocol.message.response.TakeoffItemListMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

import java.util.List;

/** The plug-in service's command server and telemetry publisher, on real sockets on localhost. */
@RunWith(RobolectricTestRunner.class)
public class PluginServiceTest {

    /** A plug-in whose commands are the framework's defaults, with the generic take-off checklist. */
    public static class TestPluginService extends PluginService {
        @Override
        protected TakeOffItemPublisher createTakeOffItemPublisher() {
            // With no generators here, the single item the checklist test receives is produced
            // without any of them.
            return new TakeOffItemPublisher(getCommandExecutor(), getMessageDispatcher()) {
                @Override
                protected List<TakeOffItemGenerator> createTakeoffItemGenerators(MissionMode mode) { return List.of(); }
            };
        }

        @Override protected void onPluginStarted() {}
        @Override protected void onVideoSurface(Surface surface) {}

        @Override
        protected CommandSet createCommandSet() {
            return new DefaultCommandSet() {
                // Routes the begin-checklist command to the publisher's pre-mission check executor
                // for the given mode; the commands below return null instead.
                @Override public BaseCommand beginTakeoffItemList(MissionMode mode) {
                    return getTakeOffItemPublisher().getStartPreMissionCheckExecutor(mode);
                }
                @Override public BaseCommand generateMission(Mission mission) { return null; }
                @Override public BaseCommand connect(String id, String value) { return null; }
                @Override public BaseCommand endTakeoffItemList() { return null; }
                @Override public BaseCommand abortMission() { return null; }
                @Override public BaseCommand disconnect() { return null; }
                @Override public BaseCommand returnToLaunch() { return null; }
                @Override public BaseCommand abortReturnToLaunch() { return null; }
            };
        }
    }

    private ServiceController<TestPluginService> controller;
    private TestPluginService service;
    private final ZContext context = new ZContext();

    @Before
    public void bindService() throws Exception {
        // the launch screen the foreground notification opens
        ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), "android.app.Activity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);

        controller = Robolectric.buildService(TestPluginService.class).create().bind();
        service = controller.get();
        // Polls every 20 ms, at most 250 times or about 5 s, until both the command executor and
        // the message sender report running; the loop ends either way, and the receive timeouts in
        // the tests catch a server that never came up.
        for (int i = 0; i < 250 && !(service.getCommandExecutor().isRunning() && service.getMessageSender().isRunning()); i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void destroyService() {
        // Closing the context closes every socket the test made with it, before the service shuts
        // its servers down.
        context.close();
        controller.destroy();
    }

    private ZMQ.Socket dealer(String identity) {
        ZMQ.Socket socket = context.createSocket(SocketType.DEALER);
        // The identity is set before connect, since ZeroMQ applies an identity only to connections
        // made after it is set, and the server tells subscribers apart by it.
        socket.setIdentity(identity.getBytes(ZMQ.CHARSET));
        // A 10 s receive timeout makes recvStr return null instead of blocking, which receive
        // passes on as null.
        socket.setReceiveTimeOut(10000);
        socket.connect("tcp://localhost:" + service.getCommandExecutor().getPort());
        return socket;
    }

    private static Message receive(ZMQ.Socket socket) {
        String json = socket.recvStr();
        return json == null ? null : MessageSerializer.fromJson(json);
    }

    /**
     * Skips messages of other types, such as the publisher's port announcement, and returns the
     * first match, or null once a receive times out.
     */
    private static <T> T next(ZMQ.Socket socket, Class<T> type) {
        Message message;
        do {
            message = receive(socket);
        } while (message != null && !type.isInstance(message));
        return type.cast(message);
    }

    @Test
    public void commandsRunOnlyForSubscribedIdentities() {
        String command = CommandSerializer.toJson(new TakePictureCommand());
        ZMQ.Socket subscribed = dealer("subscribed");
        ZMQ.Socket stranger = dealer("stranger");

        // SUBSCRIBE carries the protocol version code; the command after it is answered with
        // NotImplementedMessage.
        subscribed.send("SUBSCRIBE " + ProtocolStatus.getPROTOCOL_VERSION_CODE());
        subscribed.send(command);
        // (the publisher's port announcement may come first)
        assertNotNull(next(subscribed, NotImplementedMessage.class));

        // the stranger alone is told; the subscriber's next message is the answer to its own command
        stranger.send(command);
        assertTrue(receive(stranger) instanceof NotSubscribedMessage);
        subscribed.send(command);
        assertTrue(receive(subscribed) instanceof NotImplementedMessage);

        // UNSUBSCRIBE drops this identity, so the same socket is then answered like the stranger.
        subscribed.send("UNSUBSCRIBE");
        subscribed.send(command);
        assertTrue(receive(subscribed) instanceof NotSubscribedMessage);
    }

    @Test
    public void aSubscribeWithoutAVersionLeavesTheServerServing() {
        ZMQ.Socket host = dealer("host");
        // A SUBSCRIBE with no version comes first; the server must still accept the versioned one
        // after it and answer the command.
        host.send("SUBSCRIBE");
        host.send("SUBSCRIBE " + ProtocolStatus.getPROTOCOL_VERSION_CODE());
        host.send(CommandSerializer.toJson(new TakePictureCommand()));
        assertNotNull(next(host, NotImplementedMessage.class));
    }

    @Test
    public void telemetryAndForegroundOnlyWhileConnected() throws InterruptedException {
        ZMQ.Socket telemetry = context.createSocket(SocketType.SUB);
        telemetry.connect("tcp://localhost:" + service.getMessageSender().getPort());
        // Subscribes to everything before anything is published; the loop below still retries,
        // because a SUB socket misses what is sent before its subscription reaches the publisher.
        telemetry.subscribe(ZMQ.SUBSCRIPTION_ALL);
        telemetry.setReceiveTimeOut(200);
        DroneStateHolder holder = service.getDroneStateHolder();

        holder.setConnectionState(new ConnectionState(ConnectionState.State.CONNECTED));
        Message received = null;
        for (int i = 1; received == null && i <= 100; i++) { // the first serialization in a fresh sandbox is slow
            // Each try sets a new position, 46.001, 46.002 and so on, and waits up to 200 ms for
            // the published message, so the loop allows about 20 s in all.
            holder.setPosition(new Position(46.0 + i * 0.001, 6.0, 500.0));
            received = receive(telemetry);
        }
        assertTrue(received instanceof PositionMessage);
        for (int i = 0; i < 250 && shadowOf(service).getLastForegroundNotification() == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        while (receive(telemetry) != null) {
            // drain the positions still in flight
        }

        // After DISCONNECTED, a new position must not be published within 500 ms, and the service
        // must have left the foreground.
        holder.setConnectionState(new ConnectionState(ConnectionState.State.DISCONNECTED));
        holder.setPosition(new Position(47.0, 7.0, 500.0));
        telemetry.setReceiveTimeOut(500);
        assertNull(receive(telemetry));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void takeOffChecklistFollowsTheConnection() {
        ZMQ.Socket host = dealer("host");
        host.send("SUBSCRIBE " + ProtocolStatus.getPROTOCOL_VERSION_CODE());
        host.send(CommandSerializer.toJson(new BeginTakeoffItemListCommand(MissionMode.FREE_FLIGHT)));

        List<TakeOffItem> items = next(host, TakeoffItemListMessage.class).getTakeOffItemList().getList();
        // Before any connection the single checklist item is in STATE_UNKNOWN.
        assertEquals(1, items.size());
        assertEquals(TakeOffItemState.STATE_UNKNOWN, items.get(0).getState());

        // Reporting CONNECTED must push an update for that same item, matched by id and now
        // STATE_SUCCEEDED, to the subscribed host.
        service.getDroneStateHolder().setConnectionState(new ConnectionState(ConnectionState.State.CONNECTED));
        TakeOffItem update = next(host, TakeOffItemMessage.class).getTakeOffItem();
        assertEquals(items.get(0).getId(), update.getId());
        assertEquals(TakeOffItemState.STATE_SUCCEEDED, update.getState());
    }
}
