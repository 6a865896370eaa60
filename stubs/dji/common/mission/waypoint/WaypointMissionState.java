// Stand-in for the DJI Mobile SDK (a device SDK): the states of the waypoint mission operator.
package dji.common.mission.waypoint;

public final class WaypointMissionState {

    public static final WaypointMissionState READY_TO_UPLOAD = new WaypointMissionState("READY_TO_UPLOAD");
    public static final WaypointMissionState UPLOADING = new WaypointMissionState("UPLOADING");
    public static final WaypointMissionState READY_TO_EXECUTE = new WaypointMissionState("READY_TO_EXECUTE");
    public static final WaypointMissionState EXECUTING = new WaypointMissionState("EXECUTING");
    public static final WaypointMissionState EXECUTION_PAUSED = new WaypointMissionState("EXECUTION_PAUSED");

    private final String name;

    private WaypointMissionState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
