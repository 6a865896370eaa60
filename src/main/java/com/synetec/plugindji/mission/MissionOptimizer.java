/*
 * Rewrites a mission's item list in one pass over forEachItemWithCaptureState so DJI can fly it.
 * Waypoints within minWaypointSpacing of the last kept waypoint are dropped and their properties
 * merged into it. BEGIN_CAPTURE on non-waypoint items moves to the last kept waypoint, and speed
 * items inside capture are capped. The only shared state is lastWaypoint, the most recent kept
 * waypoint, which both speed insertion and property merging rely on. The mission's own list is
 * replaced in place and the same object returned.
 */
package com.synetec.plugindji.mission;

import com.synetec.coreutils.GeoMath;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.MissionItem;
import com.synetec.datastructs.mission.MissionItemType;
import com.synetec.datastructs.mission.SpeedMissionItem;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.plugindji.helpers.CameraModelHelper;
import com.synetec.plugindji.helpers.MissionUtils;
import com.synetec.plugindji.rxdji.common.MutableHolder;

import dji.sdk.base.BaseProduct;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mission optimizer used to fix invalid DJI missions.
 *
 * Actions:
 *      Remove duplicated waypoints;
 *      Clamp waypoint speeds to the maximum camera speed.
 */
public class MissionOptimizer {
    private static final Logger logger = LoggerFactory.getLogger(MissionOptimizer.class);
    /**
     * A waypoint is dropped only if both its altitude difference and its haversine ground distance
     * to the last kept waypoint are below this value.
     */
    private static final float minWaypointSpacing = 0.55f;

    /**
     *  Optimize mission in order to make flyable on dji devices. Modifications are:
     *      Remove duplicate waypoints (segments that are too short);
     *      Clamp speeds while capturing.
     */
    public Mission optimizeMission(Mission mission, BaseProduct drone) {
        List<MissionItem> fixedMission = new ArrayList<>();
        float captureInterval = getCaptureInterval(mission, drone);
        MutableHolder<WaypointMissionItem> lastWaypoint = new MutableHolder<>();

        MissionUtils.forEachItemWithCaptureState(mission, (item, capture) -> {
            logger.debug("Mission item: {}, properties: {}", item.getType(), item.getProperties());
            // This runs before the switch, but the capture state for this item was already
            // computed from its original flags, so moving the marker does not change it.
            transferBeginCapture(lastWaypoint.getValue(), item);

            switch (item.getType()) {
                case MISSION_ITEM_WAYPOINT:
                    WaypointMissionItem waypoint = (WaypointMissionItem) item;
                    if (isFarEnough(lastWaypoint.getValue(), waypoint.getPosition())) {
                        fixedMission.add(item);
                        // Keep track of the last distinct waypoint
                        lastWaypoint.setValue(waypoint);
                    } else {
                        // Transfer properties to last valid waypoint
                        lastWaypoint.getValue().getProperties().addAll(item.getProperties());
                    }
                    break;
                case MISSION_ITEM_SPEED:
                    // The speed item goes just before the last kept waypoint, or at the end if
                    // none has been kept yet, so it precedes that waypoint in the list.
                    int index = lastIndexOrSize(fixedMission, lastWaypoint.getValue());
                    fixedMission.add(index, clampSpeed(item, capture, captureInterval));
                    break;
                default:
                    fixedMission.add(item);
                    break;
            }
        });
        // Update original mission items
        logger.debug("Original mission item size: {}", mission.getMissionItems().size());
        // Removing all of the list's own elements empties it, then the rebuilt items replace them,
        // so callers holding this list see the result.
        mission.getMissionItems().removeAll(mission.getMissionItems());
        mission.getMissionItems().addAll(fixedMission);
        logger.debug("Updated mission item size: {}", mission.getMissionItems().size());
        return mission;
    }

    private void transferBeginCapture(MissionItem lastWaypoint, MissionItem item) {
        if (item.getProperties().contains(MissionItem.PropertyFlag.BEGIN_CAPTURE)
                && (item.getType() != MissionItemType.MISSION_ITEM_WAYPOINT) && (lastWaypoint != null)) {
            lastWaypoint.getProperties().add(MissionItem.PropertyFlag.BEGIN_CAPTURE);
            item.getProperties().remove(MissionItem.PropertyFlag.BEGIN_CAPTURE);
        }
    }

    private int lastIndexOrSize(List<MissionItem> list, MissionItem item) {
        int index = list.lastIndexOf(item);
        return (index < 0) ? list.size() : index;
    }

    private float getCaptureInterval(Mission mission, BaseProduct drone) {
        // Trigger interval 10 with a camera factor of 2 gives a cap of 5.
        return (float) mission.getTriggerInterval() / CameraModelHelper.getCameraFactor(drone.getCamera());
    }

    private MissionItem clampSpeed(MissionItem item, boolean capture, float captureInterval) {
        if (capture) {
            SpeedMissionItem speedItem = (SpeedMissionItem) item;
            // Speeds outside capture pass unchanged; a capture speed of 8 against a cap of 5
            // becomes a new item of speed 5 with the same properties.
            if (speedItem.getSpeed() > captureInterval) {
                logger.warn("Clamping mission speed from {} to {}.", speedItem.getSpeed(), captureInterval);
                SpeedMissionItem clampedSpeedItem = new SpeedMissionItem(captureInterval);
                clampedSpeedItem.setProperties(speedItem.getProperties());
                return clampedSpeedItem;
            }
        }
        return item;
    }

    private boolean isFarEnough(WaypointMissionItem lastWaypoint, Position position) {
        // Skip waypoint if distance is less than 0.55 meters
        if (lastWaypoint != null) {
            Position lastWaypointPosition = lastWaypoint.getPosition();
            double altDiff = Math.abs(lastWaypointPosition.getAltitude() - position.getAltitude());
            double dist = GeoMath.haversineDistance(
                    lastWaypointPosition.getLatitude(), lastWaypointPosition.getLongitude(),
                    position.getLatitude(), position.getLongitude());
            if (altDiff < minWaypointSpacing && dist < minWaypointSpacing) {
                logger.warn("Invalid distance from last waypoint ( alt: {}, dist: {} )", altDiff, dist);
                return false;
            }
        }
        return true;
    }

}
