package com.synetec.plugindji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.client.PluginInfo;
import com.synetec.libplugins.plugin.utils.PermissionHelper;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.command.AbortReturnToLaunchCommand;
import com.synetec.libplugins.protocol.command.BroadcastCommand;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.CustomCommand;
import com.synetec.libplugins.protocol.command.DisconnectCommand;
import com.synetec.libplugins.protocol.command.ReturnToLaunchCommand;
import com.synetec.libplugins.protocol.command.SetLocaleCommand;
import com.synetec.libplugins.protocol.message.dronestate.AttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.BatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageMessage;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.HomePointMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.dronestate.SatellitesMessage;
import com.synetec.libplugins.protocol.message.dronestate.VelocityMessage;
import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;
import com.synetec.plugindji.messages.CustomMessageSerializer;
import com.synetec.plugindji.messages.SimulatorMessage;

import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * PluginDJIService bound by the project's PluginClient, as a host binds it; the drone is the DJI stand-in. Each
 * test starts from a connected drone.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginDJIServiceTest {

    private static final long TIMEOUT_MS = 10_000;

    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private final List<Message> seen = new ArrayList<>();
    private ServiceController<PluginDJIService> controller;
    private PluginClient client;

    @Before
    public void bindAndConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android would have the user's answer to the permission prompt; the launch screen the foreground
        // notification opens comes with the screens
        shadowOf(app).grantPermissions(PermissionHelper.getRequestedPermissions(app));
        ComponentName launcher = new ComponentName(app, "android.app.Activity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // Android's part: it creates the service and hands its binder to the client that binds it
        controller = Robolectric.buildService(PluginDJIService.class).create();
        ComponentName service = new ComponentName(app, PluginDJIService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, controller.get().onBind(new Intent().setComponent(service)));

        client = new PluginClient(app, new PluginInfo("DJI", app.getPackageName(), "PluginDJIService"), "drone");
        client.observeMessages().subscribe(messages::add);
        client.start();
        await(ConnectionStateMessage.class, m -> m.getConnectionState().getState() == ConnectionState.State.CONNECTED);
    }

    @After
    public void unbind() {
        client.stop();
        controller.destroy();
    }

    private void send(Command command) throws Exception {
        client.sendCommand2(command);
    }

    /** The next message of the type that meets the condition; the main looper runs meanwhile. */
    private <T extends Message> T await(Class<T> type, Predicate<T> condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Message message = messages.poll(20, TimeUnit.MILLISECONDS);
            if (message != null) {
                seen.add(message);
            }
            if (type.isInstance(message) && condition.test(type.cast(message))) {
                return type.cast(message);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in time");
    }

    private <T extends Message> T await(Class<T> type) throws InterruptedException {
        return await(type, m -> true);
    }

    private FlyingStateType awaitFlyingState(FlyingStateType... states) throws InterruptedException {
        List<FlyingStateType> wanted = List.of(states);
        return await(FlyingStateMessage.class, m -> wanted.contains(m.getFlyingStateType())).getFlyingStateType();
    }

    private static FlightController flightController() {
        return ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController();
    }

    @Test
    public void connectedDroneAndItsStateReachTheClientAndBroadcastResendsThem() throws Exception {
        assertEquals("Phantom 4 Pro", await(ConnectedDroneMessage.class).getConnectedDrone().getModel());
        await(PositionMessage.class);
        await(AttitudeMessage.class);
        await(VelocityMessage.class);
        await(BatteryMessage.class);
        await(SatellitesMessage.class);
        await(HomePointMessage.class);
        await(DroneStorageMessage.class);

        messages.clear();
        send(new BroadcastCommand());
        await(ConnectedDroneMessage.class);
        await(ConnectionStateMessage.class, m -> m.getConnectionState().getState() == ConnectionState.State.CONNECTED);
    }

    @Test
    public void returnToLaunchSendsTheDroneHomeAndItsAbortGivesControlBack() throws Exception {
        flightController().startTakeoff(null);
        awaitFlyingState(FlyingStateType.TAKING_OFF);

        send(new ReturnToLaunchCommand());
        awaitFlyingState(FlyingStateType.GOING_TO_LAND, FlyingStateType.LANDING);

        send(new AbortReturnToLaunchCommand());
        awaitFlyingState(FlyingStateType.IN_MANUAL_FLYING);
    }

    @Test
    public void customCommandStartsAndStopsTheSimulator() throws Exception {
        Position lausanne = new Position(46.5169422, 6.5612872, 0.0);
        send(new CustomCommand(CustomMessageSerializer.toJson(new SimulatorMessage(true, lausanne))));
        await(PositionMessage.class, m -> Math.abs(m.getPosition().getLatitude() - lausanne.getLatitude()) < 1e-6);
        assertTrue(flightController().getSimulator().isSimulatorActive());

        send(new CustomCommand(CustomMessageSerializer.toJson(new SimulatorMessage(false, lausanne))));
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (flightController().getSimulator().isSimulatorActive() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(flightController().getSimulator().isSimulatorActive());
    }

    @Test
    public void setLocaleAndDisconnectAreHandled() throws Exception {
        Locale before = Locale.getDefault();
        try {
            send(new SetLocaleCommand(Locale.FRANCE));
            send(new DisconnectCommand());
            // commands run in order: the broadcast's answer comes after the two ran
            send(new BroadcastCommand());
            await(ConnectionStateMessage.class);
            assertEquals(Locale.FRANCE, Locale.getDefault());
            assertTrue(seen.stream().noneMatch(NotImplementedMessage.class::isInstance));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aLostLinkReachesTheClient() throws Exception {
        awaitFlyingState(FlyingStateType.LANDED);
        DJISDKManager.getInstance().stopConnectionToProduct();
        await(ConnectionStateMessage.class, m -> m.getConnectionState().getState() == ConnectionState.State.DISCONNECTED);
        awaitFlyingState(FlyingStateType.UNKNOWN);
    }
}
