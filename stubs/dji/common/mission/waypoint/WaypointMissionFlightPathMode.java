// Stand-in for the DJI Mobile SDK (a device SDK): straight legs, or curves around the waypoints.
package dji.common.mission.waypoint;

public enum WaypointMissionFlightPathMode {
    NORMAL, CURVED
}
