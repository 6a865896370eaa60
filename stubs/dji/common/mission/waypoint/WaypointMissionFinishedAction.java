// Stand-in for the DJI Mobile SDK (a device SDK): what the aircraft does after the last waypoint.
package dji.common.mission.waypoint;

public enum WaypointMissionFinishedAction {
    NO_ACTION, GO_HOME
}
