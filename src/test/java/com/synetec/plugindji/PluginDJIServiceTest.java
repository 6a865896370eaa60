/*
 * Exercises the drone-state commands of the plug-in service through the connected client:
 * broadcast, return to launch and its abort, a custom simulator command, locale and disconnect,
 * and a lost link. Before each test, awaitTelemetry moves the gimbal through the DJI SDK until a
 * camera attitude message reaches the client, which shows the subscription is live. Several tests
 * act on the SDK objects directly, through flightController or DJISDKManager, then watch the
 * client see the effect; one builds the service alone to check its teardown.
 */
package com.synetec.plugindji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.command.AbortReturnToLaunchCommand;
import com.synetec.libplugins.protocol.command.BroadcastCommand;
import com.synetec.libplugins.protocol.command.CustomCommand;
import com.synetec.libplugins.protocol.command.DisconnectCommand;
import com.synetec.libplugins.protocol.command.ReturnToLaunchCommand;
import com.synetec.libplugins.protocol.command.SetLocaleCommand;
import com.synetec.libplugins.protocol.message.dronestate.AttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.BatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.CameraAttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageMessage;
import com.synetec.libplugins.protocol.message.dronestate.HomePointMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.dronestate.SatellitesMessage;
import com.synetec.libplugins.protocol.message.dronestate.VelocityMessage;
import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;
import com.synetec.plugindji.messages.CustomMessageSerializer;
import com.synetec.plugindji.messages.SimulatorMessage;

import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import host.HostLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The drone jobs of PluginDJIService, from a host's client; the drone is the DJI stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PluginDJIServiceTest extends ConnectedPluginTest {

    /**
     * ZeroMQ's publisher drops what it sends before the client's subscriber has joined, and a landed drone's state
     * stays the same: the gimbal is turned until a change gets through.
     */
    @Before
    public void awaitTelemetry() throws InterruptedException {
        Gimbal gimbal = DJISDKManager.getInstance().getProduct().getGimbal();
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        // The loop is bounded by the deadline, not by i.
        for (int i = 1; System.currentTimeMillis() < deadline; i++) {
            // As i runs from 1 the pitch goes -1, -2, … -89, then 0 at i = 90 and -1 again, so
            // each step gives the gimbal a new angle.
            gimbal.setPitch(-(i % 90));
            Message message = messages.poll(100, TimeUnit.MILLISECONDS);
            // Any message polled on the way, of any type, is kept in seen so tests can still find
            // it.
            if (message != null) {
                seen.add(message);
            }
            // Only a camera attitude message ends the wait, since that is the change the pitch
            // steps cause.
            if (message instanceof CameraAttitudeMessage) {
                return;
            }
        }
        // Reached when TIMEOUT_MS passes without such a message.
        throw new AssertionError("no telemetry");
    }

    private static FlightController flightController() {
        return ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController();
    }

    @Test
    public void broadcastSendsTheConnectedDroneAndAllItsStates() throws Exception {
        // Nine state types; their order plays no part in the check.
        List<Class<? extends Message>> states = List.of(ConnectedDroneMessage.class, ConnectionStateMessage.class,
                PositionMessage.class, AttitudeMessage.class, VelocityMessage.class, BatteryMessage.class,
                SatellitesMessage.class, HomePointMessage.class, DroneStorageMessage.class);
        // Clearing seen first means each type must arrive after the broadcast.
        seen.clear();
        send(new BroadcastCommand());
        // Each pass awaits one more message of any type; the loop ends once every listed type has
        // appeared at least once, and a missing type holds it until an await gives up.
        while (!states.stream().allMatch(state -> seen.stream().anyMatch(state::isInstance))) {
            await(Message.class);
        }
        assertTrue(seen.stream().anyMatch(m -> m instanceof ConnectedDroneMessage
                && ((ConnectedDroneMessage) m).getConnectedDrone().getDrone().equals("Phantom 4 Pro")));
    }

    @Test
    public void returnToLaunchSendsTheDroneHomeAndItsAbortGivesControlBack() throws Exception {
        // Take-off is ordered straight on the SDK flight controller with no callback, so the
        // plug-in learns of it only from telemetry.
        flightController().startTakeoff(null);
        // the climb reaches the client through the telemetry
        await(PositionMessage.class, m -> m.getPosition().getAltitude() > 1);

        send(new ReturnToLaunchCommand());
        awaitFlyingState(FlyingStateType.GOING_TO_LAND, FlyingStateType.LANDING);

        // The abort hands the drone back to manual flight instead of landing it.
        send(new AbortReturnToLaunchCommand());
        awaitFlyingState(FlyingStateType.IN_MANUAL_FLYING);
    }

    @Test
    public void customCommandStartsAndStopsTheSimulator() throws Exception {
        Position lausanne = new Position(46.5169422, 6.5612872, 0.0);
        // The simulator is started by a custom command whose JSON comes from the plug-in's own
        // serializer.
        send(new CustomCommand(CustomMessageSerializer.toJson(new SimulatorMessage(true, lausanne))));
        // 1e-6 degrees of latitude is about 0.11 m at 111,195 m per degree, so the drone must sit
        // at the requested spot.
        await(PositionMessage.class, m -> Math.abs(m.getPosition().getLatitude() - lausanne.getLatitude()) < 1e-6);
        assertTrue(flightController().getSimulator().isSimulatorActive());

        send(new CustomCommand(CustomMessageSerializer.toJson(new SimulatorMessage(false, lausanne))));
        // No message marks the stop, so the SDK's simulator flag is polled for up to TIMEOUT_MS.
        assertTrue(HostLauncher.await(() -> !flightController().getSimulator().isSimulatorActive(), TIMEOUT_MS));
    }

    @Test
    public void setLocaleAndDisconnectAreHandled() throws Exception {
        Locale before = Locale.getDefault();
        try {
            // Neither this command nor the disconnect is awaited on its own.
            send(new SetLocaleCommand(Locale.FRANCE));
            send(new DisconnectCommand());
            // commands run in order: the broadcast's answer comes after the two ran
            send(new BroadcastCommand());
            await(ConnectionStateMessage.class);
            // The JVM default locale being FRANCE shows the set-locale command ran.
            assertEquals(Locale.FRANCE, Locale.getDefault());
            assertTrue(seen.stream().noneMatch(NotImplementedMessage.class::isInstance));
        } finally {
            // The default locale is JVM-wide, so it is restored even on failure to keep it out of
            // later tests.
            Locale.setDefault(before);
        }
    }

    @Test
    public void aServiceDestroyedBeforeItStartedIsCleanedUp() {
        // The service is created and destroyed without ever being bound or started; the test
        // passes if teardown copes with that half-built state.
        Robolectric.buildService(PluginDJIService.class).create().destroy();
    }

    @Test
    public void aLostLinkReachesTheClient() throws Exception {
        // The link is cut on the SDK side, not by a command.
        DJISDKManager.getInstance().stopConnectionToProduct();
        await(ConnectionStateMessage.class, m -> m.getConnectionState().getState() == ConnectionState.State.DISCONNECTED);
        // With no link, the flying state is reported as UNKNOWN.
        awaitFlyingState(FlyingStateType.UNKNOWN);
    }
}
