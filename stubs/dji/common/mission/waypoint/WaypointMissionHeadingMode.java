// Stand-in for the DJI Mobile SDK (a device SDK): where the aircraft points during a mission.
package dji.common.mission.waypoint;

public enum WaypointMissionHeadingMode {
    AUTO, USING_WAYPOINT_HEADING, TOWARD_POINT_OF_INTEREST
}
