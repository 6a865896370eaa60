/*
 * Translates a Mission into a DJI WaypointMission. Mission-level settings (heading mode, curved
 * path, gimbal rotation and point of interest) come from the heading mode and region of interest.
 * Items are then walked in order: waypoints become Waypoint objects, gimbal pitch actions attach
 * to the most recent waypoint, and a return item sets go-home as the finish action.
 * shootPhotoDistance is instance state carried from one waypoint to the next. Capture spacing and
 * the closing photo action apply only when the firmware is at least the reference release in
 * DroneModels.
 */
package com.synetec.plugindji.mission;

import com.synetec.coreutils.GeoMath;
import com.synetec.coreutils.VersionUtils;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Utils;
import com.synetec.datastructs.mission.GimbalPitchMissionItem;
import com.synetec.datastructs.mission.HeadingMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.MissionItem;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.plugindji.helpers.DroneModels;
import com.synetec.plugindji.helpers.GimbalPitchUtils;
import com.synetec.plugindji.helpers.MissionUtils;

import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointAction;
import dji.common.mission.waypoint.WaypointActionType;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionFlightPathMode;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaypointMissionBuilder {
    private static final Logger logger = LoggerFactory.getLogger(WaypointMissionBuilder.class);
    /**
     * Used as both the automatic and the maximum flight speed, so the drone flies at one fixed
     * speed; speed items in the mission are skipped by addMissionItems.
     */
    public static final float flightSpeed = 10.0f; // m/s
    private static final float cornerRadius = 0.2f; // meters
    /**
     * Set to the trigger interval at a BEGIN_CAPTURE waypoint and to 0 at an END_CAPTURE one;
     * every waypoint in between copies the current value, and nothing here resets it between
     * builds.
     */
    private float shootPhotoDistance = 0f; // meters

    /**
     * Builds the waypoint mission and returns it as a {@code WaypointMission} object.
     *
     * @param mission       The mission to convert.
     * @param firmwareVersion The firmware version compared against the reference release.
     * @return The mission built, ready to be used to configure the drone.
     */
    public WaypointMission buildWaypointMission(Mission mission, String firmwareVersion) {
        logger.debug("Start waypoint mission builder.");
        // Gimbal rotation is enabled only when a point of interest is present, matching the
        // per-waypoint gimbal pitches set in toWaypoint.
        WaypointMission.Builder builder = new WaypointMission.Builder()
                .setGimbalPitchRotationEnabled(hasPointOfInterest(mission))
                .headingMode(toWaypointHeadingMode(mission))
                .flightPathMode(toFlightPathMode(mission))
                .autoFlightSpeed(flightSpeed)
                .maxFlightSpeed(flightSpeed);

        if(hasPointOfInterest(mission)) {
            logger.debug("Setup point of interest.");
            setupPointOfInterest(builder, mission);
        }

        // Firmware equal to or newer than the reference release enables capture spacing; older
        // firmware leaves shootPhotoDistance at its current value.
        boolean supportsCameraCapture = !VersionUtils.of(firmwareVersion).isLowerThan(DroneModels.firmwareVersion);
        logger.debug("Add mission items [ size: {} ]", mission.getMissionItems().size());
        addMissionItems(builder, mission, supportsCameraCapture);
        logger.debug("Build waypoint mission.");
        return builder.build();
    }

    private boolean hasPointOfInterest(Mission mission) {
        // A region of interest needs the matching heading mode and at least one position; only the
        // first position is used as the point of interest.
        return mission.getHeadingMode() == HeadingMode.REGION_OF_INTEREST
                && mission.getRegionOfInterest() != null
                && mission.getRegionOfInterest().size() > 0;
    }

    private WaypointMissionFlightPathMode toFlightPathMode(Mission mission) {
        if (hasPointOfInterest(mission)) {
            logger.debug("Setup curved flight path mode.");
            return WaypointMissionFlightPathMode.CURVED;
        }
        logger.debug("Setup normal flight path mode.");
        return WaypointMissionFlightPathMode.NORMAL;
    }

    private WaypointMissionHeadingMode toWaypointHeadingMode(Mission mission) {
        // Manual and fixed yaw both use per-waypoint headings, which toWaypoint fills in
        // differently; unlisted modes fall back to AUTO.
        switch (mission.getHeadingMode()) {
            case MANUAL_YAW:
                return WaypointMissionHeadingMode.USING_WAYPOINT_HEADING;
            case FIXED_YAW_AUTO:
                return WaypointMissionHeadingMode.USING_WAYPOINT_HEADING;
            case REGION_OF_INTEREST:
                return WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST;
            default:
                return WaypointMissionHeadingMode.AUTO;
        }
    }

    private void setupPointOfInterest(WaypointMission.Builder builder, Mission mission) {
        Position centralPosition = mission.getRegionOfInterest().get(0);
        // Only latitude and longitude are passed, so the region's altitude plays no part in the
        // point of interest.
        builder.setPointOfInterest(new LocationCoordinate2D(
                centralPosition.getLatitude(),
                centralPosition.getLongitude()));
    }

    private void addMissionItems(WaypointMission.Builder builder, Mission mission, boolean supportsCameraCapture) {

        MissionUtils.forEachItemWithCaptureState(mission,(item, capture) -> {
            switch (item.getType()) {
                case MISSION_ITEM_WAYPOINT:
                    // Waypoints are added in item order, so later gimbal and go-home actions
                    // attach to the waypoint just added.
                    builder.addWaypoint(toWaypoint(item, mission, supportsCameraCapture));
                    break;

                case MISSION_ITEM_GIMBAL_PITCH:
                    // The pitch is truncated to int and then negated, so an item pitch of 30.7
                    // becomes 30 and then -30.
                    int pitchDegrees = GimbalPitchUtils.toGimbalPitch((int) ((GimbalPitchMissionItem) item).getGimbalPitch());
                    addGimbalPitchAction(builder, pitchDegrees);
                    break;

                case MISSION_ITEM_RETURN_TO_LAUNCH:
                    int homePitch = 0; // Reset gimbal pitch before going home
                    addGimbalPitchAction(builder, homePitch);
                    // This is a mission-level setting, so it applies to the whole mission whatever
                    // items follow.
                    builder.finishedAction(WaypointMissionFinishedAction.GO_HOME);
                    break;

                case MISSION_ITEM_SPEED:
                default:
                    break;
            }
        });
    }

    private Waypoint toWaypoint(MissionItem item, Mission mission, boolean supportsCameraCapture) {
        WaypointMissionItem waypointMissionItem = (WaypointMissionItem) item;
        Position position = waypointMissionItem.getPosition();
        Waypoint waypoint = new Waypoint(position.getLatitude(), position.getLongitude(), (float) position.getAltitude());

        // Add heading only in MANUAL_YAW and FIXED_YAW_AUTO modes.
        if (mission.getHeadingMode() == HeadingMode.MANUAL_YAW) {
            waypoint.heading = toHeadingDegrees(waypointMissionItem.getAttitude());
        } else if (mission.getHeadingMode() == HeadingMode.FIXED_YAW_AUTO) {
            // Every waypoint gets the same heading: the bearing from the first to the second
            // waypoint.
            waypoint.heading = computeInitialHeading(mission);
        }

        // Gimbal pitch and corner radius are set only with a point of interest, which also selects
        // curved paths in toFlightPathMode.
        if (hasPointOfInterest(mission)) {
            // Point the gimbal at the point of interest
            waypoint.gimbalPitch = computeGimbalPitch(mission, position);
            // Enable waypoint turn corners
            waypoint.cornerRadiusInMeters = cornerRadius;
        }

        if (supportsCameraCapture) {
            // Change the trigger distance only if item contains BEGIN/END_CAPTURE property
            if (item.getProperties().contains(MissionItem.PropertyFlag.BEGIN_CAPTURE)) {
                // The interval is taken straight from the mission's trigger interval as a
                // distance.
                shootPhotoDistance = (float) mission.getTriggerInterval();

            } else if (item.getProperties().contains(MissionItem.PropertyFlag.END_CAPTURE)) {
                shootPhotoDistance = 0;
                // The END_CAPTURE waypoint gets a START_TAKE_PHOTO action with parameter 0, and
                // spacing 0 stops further interval shots.
                waypoint.addAction(new WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0));
            }
        }

        waypoint.shootPhotoDistanceInterval = shootPhotoDistance;
        logger.debug("Add waypoint [ lat: {}, long: {}, alt: {}, heading: {}, pitch: {}, speed {}, dist: {} ]",
                waypoint.coordinate.getLatitude(),
                waypoint.coordinate.getLongitude(),
                waypoint.altitude,
                waypoint.heading,
                waypoint.gimbalPitch,
                waypoint.speed,
                waypoint.shootPhotoDistanceInterval);
        return waypoint;
    }

    private int toHeadingDegrees(Attitude attitude) {
        // Map yaw values above 180 degrees to negative angles
        int heading = (int) attitude.getYaw() % 360;
        // Yaw 270.7 truncates to 270 and maps to -90; 90 stays 90, and a negative yaw such as -30
        // passes through as -30.
        return (heading > 180) ? heading - 360 : heading;
    }

    /**
     * Calculate the bearing between two waypoints
     *
     * @param wp1 The first waypoint
     * @param wp2 The second waypoint
     * @return The bearing in degrees
     */
    private int bearingDegrees(WaypointMissionItem wp1, WaypointMissionItem wp2) {
        Position pos1 = wp1.getPosition();

        double lat1 = pos1.getLatitude();
        double lon1 = pos1.getLongitude();
        Position pos2 = wp2.getPosition();
        double lat2 = pos2.getLatitude();
        double lon2 = pos2.getLongitude();

        // The bearing is truncated to whole degrees.
        return (int) GeoMath.bearing(lat1, lon1, lat2, lon2);
    }

    /**
     * Compute the heading used in fixed yaw mode.
     *
     * @param mission The mission to process.
     * @return the initial heading from waypoint 0 to waypoint 1, in degrees.
     */
    private int computeInitialHeading(Mission mission) {
        ArrayList<MissionItem> items = new ArrayList<>(mission.getMissionItems());
        WaypointMissionItem wp1 = Utils.INSTANCE.getNthWaypoint(items, 0), wp2 = Utils.INSTANCE.getNthWaypoint(items, 1);
        return bearingDegrees(wp1, wp2);
    }

    /**
     * Compute the gimbal pitch for a given waypoint.
     *
     * @param mission  The mission that contains the point of interest.
     * @param position Position of the waypoint.
     * @return A gimbal pitch that points at the point of interest.
     */
    private int computeGimbalPitch(Mission mission, Position position) {
        // With altitude use on, the pitch aims from this waypoint's altitude and ground distance
        // to the first region position; otherwise every waypoint gets the mission's first gimbal
        // pitch item negated, so 45 gives -45.
        return mission.getRegionOfInterestUseAltitude()
                ? GimbalPitchUtils.gimbalPitchBetween(mission.getRegionOfInterest().get(0), position)
                : GimbalPitchUtils.toGimbalPitch(MissionUtils.getInitialGimbalPitch(mission));
    }

    private void addGimbalPitchAction(WaypointMission.Builder builder, int gimbalPitch) {
        // Actions attach to the last waypoint added so far; a pitch item or return to launch that
        // comes before any waypoint adds no action.
        if (builder.getWaypointCount() > 0) {
            WaypointAction action = new WaypointAction(WaypointActionType.GIMBAL_PITCH, gimbalPitch);
            Waypoint lastWaypoint = builder.getWaypointList().get(builder.getWaypointCount() - 1);
            lastWaypoint.addAction(action);
            logger.debug("Add gimbal pitch [ value: {} ]", action.actionParam);
        }
    }

}
