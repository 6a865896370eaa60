// Stand-in for the DJI Mobile SDK (a device SDK): the actions the aircraft can do at a waypoint.
package dji.common.mission.waypoint;

public enum WaypointActionType {
    START_TAKE_PHOTO, GIMBAL_PITCH
}
