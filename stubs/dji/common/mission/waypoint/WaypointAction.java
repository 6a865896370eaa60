// Stand-in for the DJI Mobile SDK (a device SDK): an action at a waypoint.
package dji.common.mission.waypoint;

public class WaypointAction {

    public WaypointActionType actionType;
    /** For GIMBAL_PITCH, the pitch in degrees. */
    public int actionParam;

    public WaypointAction(WaypointActionType actionType, int actionParam) {
        this.actionType = actionType;
        this.actionParam = actionParam;
    }
}
