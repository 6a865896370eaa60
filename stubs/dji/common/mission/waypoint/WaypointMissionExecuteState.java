// Stand-in for the DJI Mobile SDK (a device SDK): what the aircraft is doing in a waypoint mission.
package dji.common.mission.waypoint;

public enum WaypointMissionExecuteState {
    INITIALIZING, MOVING, CURVE_MODE_MOVING, BEGIN_ACTION, DOING_ACTION, FINISHED_ACTION
}
