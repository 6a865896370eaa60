/*
 * Runs the whole stop-mission path on Robolectric. HostLauncher provides a plug-in service, and a
 * PluginController host connects to it through a PluginClient, uploads and starts a two-waypoint
 * mission, and waits until the waypoint mission operator is executing. StopMissionIntentService is
 * then started with an intent naming the plug-in, and must bring the operator back to
 * READY_TO_UPLOAD and stop itself. A second run naming a package that is not installed must also
 * stop itself, with no mission involved.
 */
package com.synetec.libplugins.plugin.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import app.plugin.PluginController;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.mission.HeadingMode;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.MissionItem;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.response.MissionUploadedMessage;

import dji.common.mission.waypoint.WaypointMissionState;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.waypoint.WaypointMissionOperator;

import host.HostLauncher;

import io.reactivex.subscribers.TestSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The stop-mission service, started with its three extras, aborts the mission a host started. */
@RunWith(RobolectricTestRunner.class)
public class StopMissionIntentServiceTest {

    @Test
    public void abortsTheRunningMission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<? extends Service> plugin = HostLauncher.provideService(HostLauncher.djiPlugin());
        PluginController host = new PluginController();
        // Both TestSubscribers are attached before connectTo, so they see the messages that follow
        // the connection.
        TestSubscriber<ConnectionStateMessage> drone = host.ofType(ConnectionStateMessage.class).test();
        TestSubscriber<MissionUploadedMessage> uploaded = host.ofType(MissionUploadedMessage.class).test();
        host.connectTo(new PluginClient(app, HostLauncher.djiPlugin(), null));
        // Each step waits up to 10 000 ms for its condition: a CONNECTED state, then an upload
        // reply, then the operator executing.
        assertTrue(HostLauncher.await(() -> drone.values().stream().anyMatch(
                m -> m.getConnectionState().getState() == ConnectionState.State.CONNECTED), 10000));
        List<MissionItem> items = new ArrayList<>(List.of(
                new WaypointMissionItem(new Position(46.52, 6.56, 40.0), new Attitude(0.0, -90.0, 0.0)),
                new WaypointMissionItem(new Position(46.53, 6.56, 40.0), new Attitude(0.0, -90.0, 0.0))));
        host.generateMission(new Mission(items, "DISTANCE", 10, HeadingMode.AUTO, null, false));
        assertTrue(HostLauncher.await(() -> uploaded.valueCount() > 0, 10000));
        host.startMission(app.getFilesDir(), MissionMode.WAYPOINT);
        WaypointMissionOperator operator = MissionControl.getInstance().getWaypointMissionOperator();
        assertTrue(HostLauncher.await(() -> operator.getCurrentState() == WaypointMissionState.EXECUTING, 10000));

        // The three extras name the plug-in to reach: its display name, its package, here the test
        // app's own, and its service class name.
        Intent intent = new Intent(app, StopMissionIntentService.class)
                .putExtra("plugin_app_name", "DJI")
                .putExtra("plugin_pkg_name", app.getPackageName())
                .putExtra("plugin_service_class_name", "PluginDJIService");
        StopMissionIntentService stop = Robolectric.buildService(StopMissionIntentService.class, intent)
                .create().startCommand(0, 1).get();
        // The mission counts as aborted once the operator is back at READY_TO_UPLOAD, and the
        // service must also stop itself.
        assertTrue(HostLauncher.await(() -> operator.getCurrentState() == WaypointMissionState.READY_TO_UPLOAD, 10000));
        assertTrue(HostLauncher.await(() -> shadowOf(stop).isStoppedBySelf(), 10000));
        // The host and plug-in are shut down before the second run, which reuses the same intent
        // with only the package changed.
        host.disconnect();
        plugin.destroy();

        // a plugin that cannot be found never reports CONNECTED: the service gives up and stops
        StopMissionIntentService lost = Robolectric.buildService(StopMissionIntentService.class,
                new Intent(intent).putExtra("plugin_pkg_name", "com.example.absent")).create().startCommand(0, 1).get();
        // The longer 40 000 ms wait leaves room for the service's own give-up time.
        assertTrue(HostLauncher.await(() -> shadowOf(lost).isStoppedBySelf(), 40000));
    }
}
