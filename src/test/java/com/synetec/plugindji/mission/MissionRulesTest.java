/*
 * Unit tests of the mission rules, run without the service: MissionOptimizer reshapes a mission's
 * item list before upload, and WaypointMissionBuilder turns a mission into a DJI WaypointMission
 * with headings, gimbal actions, distance shooting and a finished action. The waypoint helper
 * places items north of a fixed point with a yaw and flags, and the mission helper wraps the items
 * with a 10 m DISTANCE trigger and MANUAL_YAW heading. The assertions check both the returned list
 * and the flags left on the original waypoint objects.
 */
package com.synetec.plugindji.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.GimbalPitchMissionItem;
import com.synetec.datastructs.mission.HeadingMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.MissionItem;
import com.synetec.datastructs.mission.MissionItem.PropertyFlag;
import com.synetec.datastructs.mission.ReturnToLaunchMissionItem;
import com.synetec.datastructs.mission.SpeedMissionItem;
import com.synetec.datastructs.mission.WaypointMissionItem;

import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointActionType;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.sdk.products.Aircraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

public class MissionRulesTest {

    /**
     * The same north-to-latitude conversion as the mission job tests: 100 m becomes 100 / 111,195,
     * about 0.0009 degrees.
     */
    private static WaypointMissionItem waypoint(double northMetres, double yaw, PropertyFlag... flags) {
        WaypointMissionItem item = new WaypointMissionItem(
                new Position(46.5197 + northMetres / 111_195.0, 6.6323, 30), new Attitude(yaw, 0, 0));
        item.getProperties().addAll(Arrays.asList(flags));
        return item;
    }

    private static Mission mission(MissionItem... items) {
        // The items are copied into an ArrayList because Arrays.asList alone is fixed in size, so
        // the optimizer gets a list it can grow or shrink.
        return new Mission(new ArrayList<>(Arrays.asList(items)), "DISTANCE", 10, HeadingMode.MANUAL_YAW, null, false);
    }

    @Test
    public void optimizerMergesNearWaypointsMovesCaptureStartAndClampsCaptureSpeed() {
        WaypointMissionItem first = waypoint(0, 0);
        SpeedMissionItem captureSpeed = new SpeedMissionItem(15);
        captureSpeed.getProperties().add(PropertyFlag.BEGIN_CAPTURE);
        WaypointMissionItem second = waypoint(100, 0);
        // 0.3 m past second, close enough to be merged into it, and carrying the END_CAPTURE that
        // must survive the merge.
        WaypointMissionItem nearSecond = waypoint(100.3, 0, PropertyFlag.END_CAPTURE);
        // A transit speed with no capture flag, which the expected result keeps as the same
        // object.
        SpeedMissionItem transitSpeed = new SpeedMissionItem(15);

        List<MissionItem> items = new MissionOptimizer().optimizeMission(
                mission(first, captureSpeed, second, nearSecond, transitSpeed), new Aircraft(null)).getMissionItems();

        // trigger interval 10 m / camera factor 2 (Phantom 4 Pro) caps the capture speed at 5 m/s;
        // speed items go before the last kept waypoint
        assertEquals(Arrays.asList(new SpeedMissionItem(5), first, transitSpeed, second), items);
        assertEquals(EnumSet.of(PropertyFlag.BEGIN_CAPTURE), first.getProperties());
        assertEquals(EnumSet.of(PropertyFlag.END_CAPTURE), second.getProperties());
        // Unlike the equals-based list check, assertSame proves the transit speed is the very
        // object passed in.
        assertSame(transitSpeed, items.get(2));

        // a near waypoint without flags leaves the kept one's capture start in place
        WaypointMissionItem start = waypoint(0, 0, PropertyFlag.BEGIN_CAPTURE);
        // The returned mission is ignored; only the kept waypoint's flags are checked.
        new MissionOptimizer().optimizeMission(mission(start, waypoint(0.3, 0)), new Aircraft(null));
        assertEquals(EnumSet.of(PropertyFlag.BEGIN_CAPTURE), start.getProperties());
    }

    @Test
    public void builderShootsByDistanceOnRecentFirmwareOnlyAndGoesHome() {
        // Yaw 270 on the start, a gimbal pitch of 90 after it, the end waypoint at yaw 90, then
        // return to launch.
        Mission mission = mission(waypoint(0, 270, PropertyFlag.BEGIN_CAPTURE), new GimbalPitchMissionItem(90),
                waypoint(100, 90, PropertyFlag.END_CAPTURE), new ReturnToLaunchMissionItem());

        // This firmware string counts as recent, so distance shooting is used.
        WaypointMission built = new WaypointMissionBuilder().buildWaypointMission(mission, "03.02.44.07");
        Waypoint start = built.getWaypointList().get(0);
        Waypoint end = built.getWaypointList().get(1);
        // Yaw 270 comes out as heading -90, that is 270 - 360, inside the range from -180 to 180.
        assertEquals(-90, start.heading);
        // The start shoots every 10 m, the mission's trigger distance.
        assertEquals(10f, start.shootPhotoDistanceInterval, 0);
        assertEquals(WaypointActionType.GIMBAL_PITCH, start.waypointActions.get(0).actionType);
        // The gimbal item's 90 becomes an action parameter of -90.
        assertEquals(-90, start.waypointActions.get(0).actionParam);
        // The end waypoint stops distance shooting and carries a photo action instead.
        assertEquals(0f, end.shootPhotoDistanceInterval, 0);
        assertEquals(WaypointActionType.START_TAKE_PHOTO, end.waypointActions.get(0).actionType);
        assertEquals(0, end.waypointActions.get(1).actionParam);
        // The return-to-launch item becomes the GO_HOME finished action rather than a waypoint.
        assertEquals(WaypointMissionFinishedAction.GO_HOME, built.getFinishedAction());
        // checkParameters returns null when the built mission raises no error.
        assertNull(built.checkParameters());

        // An older firmware string builds the same mission without a distance interval.
        Waypoint oldFirmwareStart = new WaypointMissionBuilder().buildWaypointMission(mission, "03.02.09.00")
                .getWaypointList().get(0);
        assertEquals(0f, oldFirmwareStart.shootPhotoDistanceInterval, 0);
    }
}
