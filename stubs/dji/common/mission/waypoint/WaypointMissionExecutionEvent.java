// Stand-in for the DJI Mobile SDK (a device SDK): an execution update of the waypoint mission operator.
package dji.common.mission.waypoint;

public final class WaypointMissionExecutionEvent {

    private final WaypointExecutionProgress progress;

    public WaypointMissionExecutionEvent(WaypointExecutionProgress progress) {
        this.progress = progress;
    }

    public WaypointExecutionProgress getProgress() {
        return progress;
    }
}
